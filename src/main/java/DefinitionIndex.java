/** When the attack option of a player or NPC is shown: always first, by level, right-click only, or never. */
public final class DefinitionIndex implements Versioned {

   /** The same as {@link SceneObject2#loadDefinition}. */
   static SceneObject2 loadDefinition(int id) { return SceneObject2.loadDefinition(id); }

   /**
    * The four modes are fixed instances numbered 0 to 3 in the order the class comment gives them.
    */
   static final DefinitionIndex standard = new DefinitionIndex(0);
   static final DefinitionIndex levelDependent = new DefinitionIndex(1);
   static final DefinitionIndex rightClick = new DefinitionIndex(2);
   static final DefinitionIndex hidden = new DefinitionIndex(3);

   /**
    * The mode's number; getVersion returns it, so a mode can be picked by its number.
    */
   final int id;

   /** The title screen's third flame palette and its checked checkbox sprite. */
   static int[] indexes;
   static IndexedSprite cacheRef;

   DefinitionIndex(int id) {
      this.id = id;
   }

   @Override
   public int getVersion() {
      return this.id;
   }
}
