/**
 * Fires component scripts for interface definitions by wrapping each script and its target in a
 * ScriptEvent and passing it to ObjectDefinition.trimCaches. runLoadScripts does this for paramsA
 * of each component of one interface once CachedSprite.ensureLoaded accepts it. linkWidgets walks
 * the definitions depth first and, by phase, runs stringValuesH in phase 0 or stringValuesG in
 * phase 1, and also reaches sub-interfaces opened on type 0 components.
 */
public final class WidgetLinker {

   static SoundResampler cache;

   /**
    * 37 characters: underscore at index 0, then a to z, then 0 to 9.
    */
   public static char[] alphabet = new char[] { '_', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };


   /**
    * Runs the load scripts (paramsA) of interface id's components, once the interface is loaded.
    */
   static final void runLoadScripts(int id) {
      if(CachedSprite.ensureLoaded(id)) {
         ObjectDefinition[] definitions = ObjectDefinition.definitionCache[id];
         for(int index = 0; index < definitions.length; ++index) {
            ObjectDefinition definition = definitions[index];
            if(definition != null && definition.paramsA != null) {
               ScriptEvent event = new ScriptEvent();
               event.target = definition;
               event.script = definition.paramsA;
               ObjectDefinition.trimCaches(event);
            }
         }
      }

   }

   static final void linkWidgets(ObjectDefinition[] definitions, int phase) {
      for(int index = 0; index < definitions.length; ++index) {
         ObjectDefinition definition = definitions[index];
         if(definition != null) {
            // For type 0 components the children are handled before the component's own script,
            // and a sub-interface opened under the component's cacheKeyHigh gets the same phase
            // through triggerWidgetAction.
            if(definition.type * -1878336627 == 0) {
               if(definition.childDefinitions != null) {
                  linkWidgets(definition.childDefinitions, phase);
               }

               LocalObject attached = (LocalObject)GameApplet.openSubInterfaces.get(definition.cacheKeyHigh * 1582464481);
               if(attached != null) {
                  WidgetLayout.triggerWidgetAction(attached.interfaceId * -1385416029, phase);
               }
            }

            ObjectDefinition parent;
            if(phase == 0 && definition.stringValuesH != null) {
               ScriptEvent event;
               (event = new ScriptEvent()).target = definition;
               event.script = definition.stringValuesH;
               ObjectDefinition.trimCaches(event);
            }

            // In phase 1 the script runs when the scaled cacheKeyLow is negative, or when the
            // parent found by cacheKeyHigh still holds this definition at that child index; for
            // index 3 the parent needs at least four children and slot 3 must be this object,
            // otherwise the script is skipped.
            if(phase == 1 && definition.stringValuesG != null && (definition.cacheKeyLow * -1395083971 < 0 || (parent = ComponentRegistry.getComponent(definition.cacheKeyHigh * 1582464481)) != null && parent.childDefinitions != null && definition.cacheKeyLow * -1395083971 < parent.childDefinitions.length && parent.childDefinitions[definition.cacheKeyLow * -1395083971] == definition)) {
               ScriptEvent event;
               (event = new ScriptEvent()).target = definition;
               event.script = definition.stringValuesG;
               ObjectDefinition.trimCaches(event);
            }
         }
      }

   }

}
