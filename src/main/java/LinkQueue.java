/**
 * Double-ended queue of nodes around a sentinel, with a cursor for walking it in either direction.
 */
public final class LinkQueue {

    /**
     * The sentinel is never returned; reaching it means the queue or the walk has ended.
     */
    LinkNode sentinel = new LinkNode();

    /**
     * This is the node that next() or previous() returns; it becomes null once a walk has passed
     * an end.
     */
    private LinkNode cursor;

    public LinkQueue() {
        // An empty queue has the sentinel linked to itself, so adding and removing need no null
        // checks.
        this.sentinel.next = this.sentinel;
        this.sentinel.previous = this.sentinel;
    }

    /**
     * Puts the node at the front, out of any list it was in.
     */
    public void addFirst(LinkNode node) {
        // Unlinking first rejoins the node's old neighbours; otherwise they would still point at
        // it.
        if (node.previous != null) {
            node.unlink();
        }
        // The node's own links are set before its neighbours are pointed at it; on an empty queue,
        // addFirst(A) leaves sentinel.next and sentinel.previous both A.
        node.previous = this.sentinel;
        node.next = this.sentinel.next;
        node.previous.next = node;
        node.next.previous = node;
    }

    /**
     * Puts the node at the back, out of any list it was in.
     */
    public void addLast(LinkNode node) {
        if (node.previous != null) {
            node.unlink();
        }
        node.previous = this.sentinel.previous;
        node.next = this.sentinel;
        node.previous.next = node;
        node.next.previous = node;
    }

    public void add(LinkNode node) {
        this.addLast(node);
    }

    /**
     * Unlinks every node.
     */
    public void clear() {
        // Each pass unlinks one node and nulls its links, stopping when removeFirst reports the
        // queue empty.
        while (this.removeFirst() != null) {
        }
    }

    /**
     * Unlinks and returns the front node, or null when the queue is empty.
     */
    public LinkNode removeFirst() {
        LinkNode node = this.sentinel.next;
        if (node == this.sentinel) {
            return null;
        }
        node.unlink();
        return node;
    }

    public LinkNode poll() {
        return this.removeFirst();
    }

    /**
     * Returns the front node and sets the cursor after it, or null when the queue is empty.
     */
    public LinkNode first() {
        return this.advance(this.sentinel.next);
    }

    /**
     * Returns the node at the cursor and moves the cursor on, or null at the end.
     */
    public LinkNode next() {
        // Needs a prior first() or last() to set the cursor, and the node at the cursor must still
        // be in the queue when this is called.
        return this.advance(this.cursor);
    }

    private LinkNode advance(LinkNode node) {
        if (node == this.sentinel) {
            this.cursor = null;
            return null;
        }
        // The cursor is taken from the returned node now, so removing that node afterwards does
        // not break the walk.
        this.cursor = node.next;
        return node;
    }

    public LinkNode takeFirstAdvance() {
        return this.first();
    }

    public LinkNode nextNode() {
        return this.next();
    }

    /**
     * Returns the back node and sets the cursor before it, or null when the queue is empty.
     */
    public LinkNode last() {
        return this.retreat(this.sentinel.previous);
    }

    /**
     * Returns the node at the cursor and moves the cursor back, or null at the front.
     */
    public LinkNode previous() {
        return this.retreat(this.cursor);
    }

    private LinkNode retreat(LinkNode node) {
        if (node == this.sentinel) {
            this.cursor = null;
            return null;
        }
        // Mirrors advance, stepping toward the front.
        this.cursor = node.previous;
        return node;
    }
}
