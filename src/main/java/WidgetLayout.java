/**
 * Positions an ObjectDefinition inside a parent of size maxX by maxY. resize writes the x result
 * to cacheStampC and the y result to cacheStampD, and queues the definition's script when the
 * position changes. triggerWidgetAction links a definition only after it is confirmed loaded.
 */
public final class WidgetLayout {

   int offsetX;
   int offsetY;
   String text;
   int width;
   int height;
   public static int clickCount;


   static void resize(ObjectDefinition def, int maxX, int maxY, boolean fireEvent) {
      int oldX = def.cacheStampC * 2096072399;
      int oldY = def.cacheStampD * 539675235;
      // Mode 0 uses the value as it is, mode 1 measures it from the far edge, and mode 2 treats it
      // as a fraction of 16384. For example, 8192 with maxX 512 gives 256.
      if(def.mapColorA * -865812299 == 0) {
         def.cacheStampC = def.sizeY * -311266815;
      } else if(def.mapColorA * -865812299 == 1) {
         def.cacheStampC = (maxX - def.sizeY * -769280817) * -517619665;
      } else if(def.mapColorA * -865812299 == 2) {
         def.cacheStampC = (def.sizeY * -769280817 * maxX >> 14) * -517619665;
      }

      if(def.mapColorB * -39629627 == 0) {
         def.cacheStampD = def.sizeZ * -71498513;
      } else if(def.mapColorB * -39629627 == 1) {
         def.cacheStampD = (maxY - def.sizeZ * 791903853) * -189135029;
      } else if(def.mapColorB * -39629627 == 2) {
         def.cacheStampD = (maxY * def.sizeZ * 791903853 >> 14) * -189135029;
      }

      // Mode 4 derives one axis from the other using the seedA/seedB ratio. X is computed first,
      // so a y value in mode 4 sees the new x.
      if(def.mapColorA * -865812299 == 4) {
         def.cacheStampC = def.seedA * -292993385 * def.cacheStampD * 539675235 / (def.seedB * 2112087779) * -517619665;
      }

      if(def.mapColorB * -39629627 == 4) {
         def.cacheStampD = def.cacheStampC * 2096072399 * def.seedB * 2112087779 / (def.seedA * -292993385) * -189135029;
      }

      boolean clickTracking = GameApplet.clickTracking;
      if(def.sizeX * -202095703 == 1337) {
         GameApplet.lastWidget = def;
      }

      // The event is queued only when requested, when a script is present and when either
      // coordinate actually changed.
      if(fireEvent && def.stringValuesM != null && (oldX != def.cacheStampC * 2096072399 || oldY != def.cacheStampD * 539675235)) {
         ScriptEvent event;
         (event = new ScriptEvent()).target = def;
         event.script = def.stringValuesM;
         GameApplet.scriptQueue.addLast(event);
      }

   }

   static final void triggerWidgetAction(int id, int parentId) {
      // Does nothing until ensureLoaded reports the id is ready.
      if(CachedSprite.ensureLoaded(id)) {
         WidgetLinker.linkWidgets(ObjectDefinition.definitionCache[id], parentId);
      }

   }
}
