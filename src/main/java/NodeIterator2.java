/*
 * Iterates every node stored in a NodeHashTable, bucket by bucket. Each bucket is a circular list
 * whose head node marks its end. nextNode is the candidate to return, and index is one past the
 * bucket it belongs to. Reaching a bucket's head moves on to the next non-empty bucket. remove
 * unlinks the node last returned by next, and only once per call to next.
 */
import java.util.Iterator;

/**
 * Iterates over the nodes in all buckets of a HashTable
 */

public final class NodeIterator2 implements Iterator {

    private LinkNode nextNode;
    private int index;
    private LinkNode lastNode = null;
    private NodeHashTable list;

    NodeIterator2(NodeHashTable table) {
        this.list = table;
        nextNode = this.list.buckets[0].next;
        this.index = 1;
        this.lastNode = null;
    }

    @Override
    public final boolean hasNext() {
        // When nextNode is the current bucket's head, that bucket is exhausted, so later buckets
        // are scanned. An empty bucket leaves nextNode at its own head, so a repeated hasNext
        // stays consistent.
        if (this.nextNode == this.list.buckets[this.index - 1]) {
            while (this.index < this.list.bucketCount) {
                if (this.list.buckets[this.index++].next != this.list.buckets[this.index - 1]) {
                    this.nextNode = this.list.buckets[this.index - 1].next;
                    return true;
                }

                this.nextNode = this.list.buckets[this.index - 1];
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final Object next() {
        LinkNode node;
        if (this.nextNode != this.list.buckets[this.index - 1]) {
            node = this.nextNode;
            this.nextNode = node.next;
            this.lastNode = node;
            return node;
        } else {
            do {
                if (this.index >= this.list.bucketCount) {
                    // Past the last bucket, next returns null instead of throwing.
                    return null;
                }

                node = this.list.buckets[this.index++].next;
            } while (node == this.list.buckets[this.index - 1]);

            this.nextNode = node.next;
            this.lastNode = node;
            return node;
        }
    }

    @Override
    public final void remove() {
        // A second remove without an intervening next throws, because lastNode is cleared after
        // each unlink.
        if (this.lastNode == null) {
            throw new IllegalStateException();
        } else {
            this.lastNode.unlink();
            this.lastNode = null;
        }
    }

}
