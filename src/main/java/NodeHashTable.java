/*
 * Keeps LinkNodes in buckets chosen by the low bits of their long key. Each bucket is a circular
 * doubly linked list whose sentinel head points to itself when empty. insert unlinks a node from
 * any list before appending it, find scans one bucket and leaves lookupNext after the match, and
 * removeFirst drains buckets from index 0 up. startIteration and nextInIteration share iterBucket
 * and iterNext, so a walk must begin with startIteration, and starting another walk resets the
 * first.
 */
import java.util.Iterator;

/**
 * Hash table of nodes keyed by long: a power-of-two count of buckets, each a circular list with a
 * sentinel head.
 */
public final class NodeHashTable<T extends LinkNode> implements Iterable<T> {

    /**
     * Must be a power of two, because buckets are picked by masking with bucketCount - 1; with 6
     * the mask 5 reaches only buckets 0, 1, 4 and 5.
     */
    int bucketCount;

    LinkNode[] buckets;

    /**
     * The node after the last one found, where a lookup of the same key would go on.
     */
    LinkNode lookupNext;

    /**
     * The next node that nextInIteration returns.
     */
    LinkNode iterNext;

    private int iterBucket;

    /**
     * Each head starts linked to itself, which is how every loop here recognises an empty bucket
     * or the end of one.
     */
    public NodeHashTable(int bucketCount) {
        this.bucketCount = bucketCount;
        this.buckets = new LinkNode[bucketCount];
        for (int index = 0; index < bucketCount; index++) {
            LinkNode head = this.buckets[index] = new LinkNode();
            head.next = head;
            head.previous = head;
        }
    }

    /**
     * Returns the first node stored under the key, or null.
     */
    public LinkNode find(long key) {
        // The mask keeps only low bits, so negative keys work too: key -1 with 8 buckets lands in
        // bucket 7.
        LinkNode head = this.buckets[(int) (key & (long) (this.bucketCount - 1))];
        for (this.lookupNext = head.next; this.lookupNext != head; this.lookupNext = this.lookupNext.next) {
            if (this.lookupNext.key == key) {
                LinkNode node = this.lookupNext;
                // lookupNext moves past the match so scanning can go on from there; on a miss it
                // is set to null.
                this.lookupNext = this.lookupNext.next;
                return node;
            }
        }
        this.lookupNext = null;
        return null;
    }

    /**
     * Same as find, so it also updates lookupNext.
     */
    public LinkNode get(long key) {
        return this.find(key);
    }

    /**
     * Stores the node under the key, at the end of its bucket, out of any list it was in.
     */
    public void insert(LinkNode node, long key) {
        // A null previous is taken to mean unlinked; any other node is first removed from its
        // current list, so it is never in two lists.
        if (node.previous != null) {
            node.unlink();
        }
        LinkNode head = this.buckets[(int) (key & (long) (this.bucketCount - 1))];
        // Linking before the head puts the node at the tail, so find returns the earliest inserted
        // node for a key; duplicates are kept, not replaced.
        node.previous = head.previous;
        node.next = head;
        node.previous.next = node;
        node.next.previous = node;
        node.key = key;
    }

    public void put(LinkNode node, long key) {
        this.insert(node, key);
    }

    /**
     * Unlinks and returns the first node of the lowest non-empty bucket, or null when the table is empty.
     */
    public LinkNode removeFirst() {
        // Buckets are tried from index 0, so which node comes out depends on key bits, not on
        // insertion order across buckets.
        for (int index = 0; index < this.bucketCount; index++) {
            LinkNode node = this.buckets[index].next;
            if (node != this.buckets[index]) {
                node.unlink();
                return node;
            }
        }
        return null;
    }

    /**
     * Starts a walk over all buckets and returns the first node, or null when the table is empty.
     */
    public LinkNode startIteration() {
        this.iterBucket = 0;
        this.iterNext = null;
        return this.nextInIteration();
    }

    /**
     * Returns the next node of the walk started by startIteration, or null at the end.
     */
    public LinkNode nextInIteration() {
        // iterNext equal to the current bucket's head means that bucket is used up. Reading
        // iterBucket - 1 is in range because iterNext is non-null only after the loop below has
        // advanced iterBucket.
        if (this.iterNext != null && this.iterNext != this.buckets[this.iterBucket - 1]) {
            LinkNode node = this.iterNext;
            this.iterNext = node.next;
            return node;
        }
        // iterBucket is post-incremented, so during a walk it always names the bucket after the
        // one being walked.
        while (this.iterBucket < this.bucketCount) {
            LinkNode node = this.buckets[this.iterBucket++].next;
            if (node != this.buckets[this.iterBucket - 1]) {
                this.iterNext = node.next;
                return node;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<T> iterator() {
        // The iterator is built from this table as a raw type, which is why the unchecked warning
        // is suppressed.
        return new NodeIterator2(this);
    }
}
