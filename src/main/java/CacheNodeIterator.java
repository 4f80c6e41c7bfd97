/*
 * Walks a LinkQueue forward from the node after its sentinel, following next links, and lets the
 * caller unlink the node it most recently returned.
 */
import java.util.Iterator;

public final class CacheNodeIterator implements Iterator {
    private LinkNode lastReturned = null;
    private LinkQueue list;
    private LinkNode nextNode;

    /**
     * The walk starts at the first node after the sentinel, and reaching the sentinel marks the
     * end.
     */
    CacheNodeIterator(LinkQueue list) {
        this.list = list;
        this.nextNode = this.list.sentinel.next;
        this.lastReturned = null;
    }

    @Override
    public final Object next() {
        LinkNode current;
        // The sentinel itself is never handed out: reaching it yields null.
        if ((current = this.nextNode) == list.sentinel) {
            current = null;
            this.nextNode = null;
        } else {
            this.nextNode = current.next;
        }

        this.lastReturned = current;
        return current;
    }

    @Override
    public final boolean hasNext() {
        if (this.nextNode != list.sentinel) {
            return true;
        }

        return false;
    }

    @Override
    public final void remove() {
        // A node must have come from next first, and clearing lastReturned stops the same node
        // being unlinked twice.
        if (this.lastReturned == null) {
            throw new IllegalStateException();
        } else {
            this.lastReturned.unlink();
            this.lastReturned = null;
        }
    }
}
