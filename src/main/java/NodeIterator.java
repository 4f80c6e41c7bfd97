import java.util.Iterator;

/**
 * Walks from the last node back to the first through prev.
 */
public final class NodeIterator implements Iterator {
    private LinkedNode lastReturned = null;
    private LinkedNode nextNode;
    private Directory list;

    @Override
    public final void remove() {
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
        if ((next = this.nextNode) != list.sentinel) {
            this.nextNode = next.prev;
        } else {
            next = null;
            this.nextNode = null;
        }

        this.lastReturned = next;
        return next;
    }

    NodeIterator(Directory list) {
        this.list = list;
        this.nextNode = this.list.sentinel.prev;
        this.lastReturned = null;
    }

    @Override
    public final boolean hasNext() {
        if (this.nextNode != this.list.sentinel) {
            return true;
        }

        return false;
    }
}
