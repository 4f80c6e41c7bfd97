/**
 * Use-order queue of linked nodes around a sentinel head: push appends, peek gives the oldest.
 */
public final class LinkedNodes {

    LinkedNode head = new LinkedNode();

    public LinkedNodes() {
        this.head.prev = this.head;
        this.head.queueNext = this.head;
    }

    /**
     * Moves the node to the newest end, out of any queue it was in.
     */
    public void push(LinkedNode node) {
        // A node that is already queued is taken out first, so pushing it again moves it to the
        // newest end.
        if (node.queueNext != null) {
            node.unlinkQueue();
        }
        // The node goes just before head; after push(A) and then push(B), head.queueNext is A, so
        // peek returns A.
        node.queueNext = this.head;
        node.prev = this.head.prev;
        node.prev.queueNext = node;
        node.queueNext.prev = node;
    }

    /**
     * Returns the oldest node, or null when the queue is empty.
     */
    public LinkedNode peek() {
        LinkedNode node = this.head.queueNext;
        return node == this.head ? null : node;
    }
}
