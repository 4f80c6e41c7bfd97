/**
 * Sums every child SoundStream into a shared int buffer and fires TimedNode events at exact sample
 * points. mix and skip split each request at the next due time in pending, process all streams up
 * to that point, and then let the due node read its samples and either reschedule itself or leave
 * the queue. position counts samples since the last rebase, and nextEventAt is the head's due
 * time, or -1 when nothing is pending. The public entry points are synchronized on the mixer.
 */
public final class SoundMixer extends SoundStream {

    private int position = 0;

    /**
     * A value of -1 means no timed node is pending, so mix and skip run straight through.
     */
    private int nextEventAt = -1;

    private LinkQueue streams = new LinkQueue();

    private LinkQueue pending = new LinkQueue();

    public final synchronized void mix(int[] samples, int off, int len) {
        do {
            if (this.nextEventAt < 0) {
                this.mixAll(samples, off, len);
                return;
            }

            // A request that ends before the next event only advances the clock. With position
            // 100, length 50 and an event at 200, all 50 samples are mixed in one pass.
            if (this.position + len < this.nextEventAt) {
                this.position += len;
                this.mixAll(samples, off, len);
                return;
            }

            // Otherwise the buffer is mixed up to the event first. With position 180 and an event
            // at 200, 20 samples are mixed, and the loop carries on with the rest.
            int toEvent = this.nextEventAt - this.position;
            this.mixAll(samples, off, toEvent);
            off += toEvent;
            len -= toEvent;
            this.position += toEvent;
            // Rebasing makes every pending time relative to now, so the due head's remaining
            // becomes 0 before it is read.
            this.rebaseTimers();
            TimedNode node = (TimedNode) this.pending.takeFirstAdvance();

            synchronized (node) {
                // A negative result removes the node; any other result is its next delay. The
                // node's own lock is held while it reads.
                int samplesLeft = node.readSamples();
                if (samplesLeft < 0) {
                    node.remaining = 0;
                    this.finishNode(node);
                } else {
                    node.remaining = samplesLeft;
                    // Reinsertion searches from the node's successor, and insertNode unlinks the
                    // node before splicing it back in.
                    this.insertNode(node.next, node);
                }
            }
        } while (len != 0);

    }

    public final synchronized void add(SoundStream stream) {
        this.streams.addFirst(stream);
    }

    public final synchronized void release(SoundStream stream) {
        stream.unlink();
    }

    /**
     * Subtracts position from every pending time and from nextEventAt, then resets position to 0,
     * so stored times stay relative to the current sample.
     */
    private void rebaseTimers() {
        if (this.position > 0) {
            for (TimedNode node = (TimedNode) this.pending.takeFirstAdvance(); node != null; node = (TimedNode) this.pending.nextNode()) {
                node.remaining -= this.position;
            }

            this.nextEventAt -= this.position;
            this.position = 0;
        }

    }

    /**
     * After a removal, the next event comes from the new head, or becomes -1 when the queue is
     * empty.
     */
    private void finishNode(TimedNode node) {
        node.unlink();
        LinkNode head;
        if ((head = this.pending.sentinel.next) == this.pending.sentinel) {
            this.nextEventAt = -1;
        } else {
            this.nextEventAt = ((TimedNode) head).remaining;
        }

    }

    /**
     * first and next walk the streams queue through its shared cursor, which mixAll and skipAll
     * also use, so these walks must not be interleaved.
     */
    protected final SoundStream next() {
        return (SoundStream) this.streams.nextNode();
    }

    private void mixAll(int[] samples, int off, int len) {
        for (SoundStream s = (SoundStream) this.streams.takeFirstAdvance(); s != null; s = (SoundStream) this.streams.nextNode()) {
            s.mixOrSkip(samples, off, len);
        }

    }

    public final synchronized void skip(int samples) {
        do {
            if (this.nextEventAt < 0) {
                this.skipAll(samples);
                return;
            }

            if (this.position + samples < this.nextEventAt) {
                this.position += samples;
                this.skipAll(samples);
                return;
            }

            int toEvent = this.nextEventAt - this.position;
            this.skipAll(toEvent);
            samples -= toEvent;
            this.position += toEvent;
            this.rebaseTimers();
            TimedNode node = (TimedNode) this.pending.takeFirstAdvance();

            synchronized (node) {
                int samplesLeft = node.readSamples();
                if (samplesLeft < 0) {
                    node.remaining = 0;
                    this.finishNode(node);
                } else {
                    node.remaining = samplesLeft;
                    this.insertNode(node.next, node);
                }
            }
        } while (samples != 0);

    }

    private void skipAll(int samples) {
        for (SoundStream s = (SoundStream) this.streams.takeFirstAdvance(); s != null; s = (SoundStream) this.streams.nextNode()) {
            s.skip(samples);
        }

    }

    protected final SoundStream first() {
        return (SoundStream) this.streams.takeFirstAdvance();
    }

    protected final int getAvailable() {
        return 0;
    }

    // Keeps the pending queue ordered by remaining time, inserting after nodes that are due no later.
    private void insertNode(LinkNode position, TimedNode node) {
        LinkNode current;
        // With remaining times 0, 5, 5 and 9 and a new node at 5, the search stops at 9 and the
        // node goes just before it, after both 5s.
        for (current = position; current != pending.sentinel; current = current.next) {
            if (((TimedNode) current).remaining > node.remaining) {
                break;
            }
        }

        LinkNode e = current;
        LinkNode n = node;
        if (node.previous != null) {
            n.unlink();
        }

        n.previous = e.previous;
        n.next = e;
        n.previous.next = n;
        n.next.previous = n;
        // The head is always the soonest node, so nextEventAt is refreshed from it after each
        // insert.
        this.nextEventAt = ((TimedNode) this.pending.sentinel.next).remaining;
    }

}
