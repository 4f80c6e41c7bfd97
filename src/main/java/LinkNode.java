/**
 * Base node of the circular, sentinel-headed lists and hash buckets: a key and two links.
 */
public class LinkNode {

    long key;

    LinkNode next;

    /**
     * A null previous means the node is in no list, and unlink tests only this link.
     */
    LinkNode previous;

    /**
     * Takes this node out of the list it is in; a node that is in no list is left alone.
     */
    public final void unlink() {
        if (this.previous != null) {
            this.previous.next = this.next;
            this.next.previous = this.previous;
            // Clearing both links makes a second unlink do nothing and lets an add treat the node
            // as free.
            this.next = null;
            this.previous = null;
        }
    }
}
