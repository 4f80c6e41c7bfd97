/**
 * Node that also sits in a second list, the use-order queue of a cache, through prev and queueNext.
 */
public class LinkedNode extends LinkNode {

    /** The same as {@link #unlinkQueue}. */
    public final void unlinkDual() { this.unlinkQueue(); }

    LinkedNode prev;

    /**
     * These links are separate from LinkNode's, so a node can be in a list and in a use-order
     * queue at once.
     */
    LinkedNode queueNext;

    /**
     * Takes this node out of the use-order queue; a node that is in none is left alone.
     */
    public final void unlinkQueue() {
        if (this.queueNext != null) {
            this.queueNext.prev = this.prev;
            this.prev.queueNext = this.queueNext;
            // Nulling both links makes a repeated unlinkQueue do nothing and lets push treat the
            // node as free.
            this.prev = null;
            this.queueNext = null;
        }
    }
}
