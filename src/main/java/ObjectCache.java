/**
 * Fixed-capacity cache of linked nodes keyed by long values.
 * When it is full, each insert evicts the least recently used node.
 */

public final class ObjectCache {

    /**
     * A node that is never stored in the table; if eviction reaches it, the next node is evicted instead.
     */
    private LinkedNode sentinel = new LinkedNode();

    /**
     * The cached nodes ordered by their most recent insert or lookup.
     */
    private LinkedNodes recentList = new LinkedNodes();

    /**
     * The hashtable which stores the mappings from cache keys to objects.
     */
    private NodeHashTable table;

    /**
     * Represents the maximum amount of objects to be stored in cache at once.
     */
    private int capacity;

    /**
     * Free slots left before inserts start evicting nodes.
     */
    private int skipCount;

    /**
     * The table gets the smallest power of two whose double reaches capacity. For example,
     * capacity 100 gives 64 buckets and capacity 2 gives 1.
     */
    public ObjectCache(int capacity) {
        this.capacity = capacity;
        this.skipCount = capacity;
        int size = 1;
        while (size + size < capacity) size += size;
        this.table = new NodeHashTable(size);
    }

    /**
     * Once skipCount reaches zero, each put evicts the node at the head of recentList before
     * inserting, which keeps the number of stored nodes at capacity. Eviction unlinks the node
     * from both the table and the recency list.
     */
    public final void put(LinkedNode value, long key) {
        if (this.skipCount == 0) {
            //Remove the least recently used object
            LinkedNode evicted = this.recentList.peek();
            evicted.unlink();
            evicted.unlinkQueue();
            if (evicted == this.sentinel) {
                evicted = this.recentList.peek();
                evicted.unlink();
                evicted.unlinkQueue();
            }
        } else {
            this.skipCount--;
        }
        this.table.insert(value, key);
        this.recentList.push(value);
    }

    /**
     * A hit is pushed onto recentList again, which moves it away from the eviction end. A miss
     * returns null and changes nothing.
     */
    public final LinkedNode get(long key) {
        LinkedNode node = (LinkedNode) this.table.find(key);
        if (node != null) {
            this.recentList.push(node);
        }
        return node;
    }

    /**
     * Unlinks every node from both structures and restores the full free-slot count.
     */
    public final void clear() {
        LinkedNodes queue = this.recentList;
        LinkedNode node;
        //Empty recentList out of all objects
        while ((node = queue.head.prev) != queue.head) {
            node.unlinkQueue();
        }

        NodeHashTable hashTable = this.table;
        //Empty hashmap out of all objects
        for (int bucket = 0; bucket < hashTable.bucketCount; ++bucket) {
            LinkNode bucketHead = hashTable.buckets[bucket];
            LinkNode entry;

            while ((entry = bucketHead.next) != bucketHead) {
                entry.unlink();
            }
        }

        // Clearing these cursors means the table keeps no reference to a node that was just
        // removed.
        hashTable.lookupNext = null;
        hashTable.iterNext = null;

        //Set sentinel to a new LinkedNode
        this.sentinel = new LinkedNode();

        //Reset skipCount
        this.skipCount = this.capacity;
    }

    /**
     * Removing a stored key frees one slot by raising skipCount; an absent key changes nothing.
     */
    public final void remove(long key) {
        LinkedNode node;
        if ((node = (LinkedNode) this.table.find(key)) != null) {
            node.unlink();
            node.unlinkQueue();
            ++this.skipCount;
        }
    }

}
