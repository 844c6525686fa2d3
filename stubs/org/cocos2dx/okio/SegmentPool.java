package org.cocos2dx.okio;

/**
 * Stand-in for the Cocos host's okio segment pool (Cocos's copy of okio, which the SDK does not
 * ship): keeps up to 8 recycled segments (64 KiB) for take() to hand out again; a shared segment
 * is not kept, as other segments still read its bytes.
 */
final class SegmentPool {
    static final long MAX_SIZE = 8 * Segment.SIZE;
    private static Segment next;
    private static long byteCount;

    private SegmentPool() {
    }

    static Segment take() {
        synchronized (SegmentPool.class) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                result.next = null;
                byteCount -= Segment.SIZE;
                return result;
            }
        }
        return new Segment();
    }

    static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        if (segment.shared) return;
        synchronized (SegmentPool.class) {
            if (byteCount + Segment.SIZE > MAX_SIZE) return;
            byteCount += Segment.SIZE;
            segment.next = next;
            segment.pos = segment.limit = 0;
            next = segment;
        }
    }
}
