/*
 * Walks a LinkedNodes list backward, starting at the node before its head and following prev links
 * until the head comes round again, and lets the caller unlink the node it last returned.
 */
import java.util.Iterator;

public final class NodeIterator implements Iterator {
    private LinkedNode lastReturned = null;
    private LinkedNode nextNode;
    private LinkedNodes list;

    @Override
    public final void remove() {
        // This needs a node from next, and clearing lastReturned stops a second unlink of the same
        // node.
        if (this.lastReturned != null) {
            this.lastReturned.unlink();
            this.lastReturned = null;
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public final Object next() {
        LinkedNode next;
        // The head is never returned; reaching it yields null instead.
        if ((next = this.nextNode) != list.head) {
            this.nextNode = next.prev;
        } else {
            next = null;
            this.nextNode = null;
        }

        this.lastReturned = next;
        return next;
    }

    NodeIterator(LinkedNodes list) {
        this.list = list;
        this.nextNode = this.list.head.prev;
        this.lastReturned = null;
    }

    @Override
    public final boolean hasNext() {
        if (this.nextNode != this.list.head) {
            return true;
        }

        return false;
    }
}
