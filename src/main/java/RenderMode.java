/** How the client draws: the live build uses the primary mode, every other build the secondary. */
public final class RenderMode {

   /**
    * Only two instances; the id, 0 or 1, tells them apart.
    */
   static final RenderMode primary = new RenderMode(0);
   static final RenderMode secondary = new RenderMode(1);

   final int id;

   RenderMode(int id) {
      this.id = id;
   }
}
