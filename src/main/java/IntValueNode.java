/**
 * Linkable list node that carries one mutable int value.
 */
public final class IntValueNode extends LinkNode {

   public int value;

   public IntValueNode(int value) {
      this.value = value;
   }
}
