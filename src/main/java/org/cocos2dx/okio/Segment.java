/*
 * Holds an 8192-byte array window [pos, limit) as a node in a circular doubly linked list of
 * segments. Two flags mark whether the array is shared with other segments and whether this
 * segment owns it and may write to it. split, compact and writeTo move bytes between neighbours,
 * either by sharing the array or by copying. compact returns the emptied segment to SegmentPool.
 */
package org.cocos2dx.okio;

import javax.annotation.Nullable;

final class Segment {
    static final int SIZE = 8192;
    static final int SHARE_MINIMUM = 1024;

    final byte[] data;
    int pos;
    int limit;
    boolean shared;
    boolean owner;
    Segment next;
    Segment prev;

    Segment() {
        data = new byte[SIZE];
        owner = true;
        shared = false;
    }

    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    final Segment shared() {
        shared = true;
        return new Segment(data, pos, limit, true, false);
    }

    final Segment unsharedCopy() {
        byte[] bytes = data.clone();
        return new Segment(bytes, pos, limit, false, true);
    }

    @Nullable
    public final Segment pop() {
        // Returns the next node, or null when this was the only node in the ring.
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }

    public final Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }

    public final Segment split(int byteCount) {
        if (byteCount <= 0 || byteCount > limit - pos) throw new IllegalArgumentException();
        Segment prefix;
        // Prefixes of 1024 bytes or more share the array rather than copy it. For example,
        // splitting 3000 bytes at pos 0 gives a shared prefix with limit 3000, while this
        // segment's pos moves to 3000.
        if (byteCount >= SHARE_MINIMUM) {
            prefix = shared();
        } else {
            prefix = SegmentPool.take();
            System.arraycopy(data, pos, prefix.data, 0, byteCount);
        }
        prefix.limit = prefix.pos + byteCount;
        pos += byteCount;
        prev.push(prefix);
        return prefix;
    }

    // Merges this segment into its predecessor when the bytes fit, then recycles it.
    public final void compact() {
        if (prev == this) throw new IllegalStateException();
        if (!prev.owner) return;
        int byteCount = limit - pos;
        // Room counts prev's free tail plus, if its array isn't shared, its consumed head, which
        // writeTo can shift away. For example, prev pos 1000 and limit 8000 give 192 + 1000 =
        // 1192.
        int availableByteCount = SIZE - prev.limit + (prev.shared ? 0 : prev.pos);
        if (byteCount > availableByteCount) return;

        writeTo(prev, byteCount);
        pop();
        SegmentPool.recycle(this);
    }

    public final void writeTo(Segment sink, int byteCount) {
        if (!sink.owner) throw new IllegalArgumentException();

        // If the bytes don't fit after sink.limit, the unread bytes are shifted to index 0. This
        // is refused for a shared array, because other segments read those bytes in place.
        if (sink.limit + byteCount > SIZE) {
            if (sink.shared) throw new IllegalArgumentException();
            if (sink.limit + byteCount - sink.pos > SIZE) throw new IllegalArgumentException();
            System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }

        System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
        sink.limit += byteCount;
        pos += byteCount;
    }
}
