/*
 * Decides when media loading should continue and when enough is buffered to start or resume
 * playback. All thresholds are kept in microseconds, alongside a byte target. When tracks are
 * selected, the byte target is computed, or taken from the override, and handed to the allocator.
 * The continue-loading check then switches a buffering flag on and off, with hysteresis between
 * the minimum and maximum buffer durations. The start-playback check uses a separate, shorter
 * threshold, which is longer after a rebuffer. The reset paths clear the target and the flag, and
 * they release the priority task if it is held.
 */
package com.talnero.ads.player.exo;

import com.google.android.exoplayer2.aa;
import com.google.android.exoplayer2.j.n;
import com.google.android.exoplayer2.k.af;
import com.google.android.exoplayer2.k.v;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.g;

/**
 * 可配置缓存时间阈值的LoadControl
 */
public final class ExoLoadControl implements p {
    /**
     * 默认最小缓存时间
     */
    public static final int DEFAULT_MIN_BUFFER_MS = 15000;
    /**
     * 默认最大缓存时间
     */
    public static final int DEFAULT_MAX_BUFFER_MS = 30000;
    /**
     * 默认起播缓存时间
     */
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 100;
    /**
     * 默认Rebuffer后起播缓存时间
     */
    public static final int DEFAULT_BUFFER_FOR_REBUFFER_MS = 5000;
    /**
     * 目标字节值: Auto
     */
    public static final int TARGET_BUFFER_BYTES_AUTO = -1;
    /**
     * 限制缓存大小是否以时间优先
     */
    public static final boolean PRIORITIZE_TIME_OVER_SIZE = true;

    private final n allocator;
    private final long minBufferUs;
    private final long maxBufferUs;
    private final long bufferForPlaybackUs;
    private final long bufferForPlaybackAfterRebufferUs;
    private final int targetBufferBytesOverride;
    private final boolean prioritizeTimeOverSizeThresholds;

    private final v priorityTaskManager;

    /**
     * Stays 0 until tracks are selected and goes back to 0 on each reset.
     */
    private int targetBufferSize;
    /**
     * Remembers the previous continue-loading decision, so the next call can apply hysteresis
     * between min and max.
     */
    private boolean isBuffering;

    public ExoLoadControl() {
        this(new n(true, 64 * 1024));
    }

    public ExoLoadControl(n allocator) {
        this(allocator, DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS, DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DEFAULT_BUFFER_FOR_REBUFFER_MS, TARGET_BUFFER_BYTES_AUTO, PRIORITIZE_TIME_OVER_SIZE);
    }

    public ExoLoadControl(n allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                          int bufferForPlaybackAfterRebufferMs, int targetBufferBytesOverride, boolean prioritizeTimeOverSizeThresholds) {
        this(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs,
                targetBufferBytesOverride, prioritizeTimeOverSizeThresholds, null);
    }

    public ExoLoadControl(n allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                          int bufferForPlaybackAfterRebufferMs, int targetBufferBytesOverride,
                          boolean prioritizeTimeOverSizeThresholds, v priorityTaskManager) {
        this.allocator = allocator;
        // Multiplying by 1000L turns the value into a long first, so the default 30000 ms becomes
        // 30,000,000 µs without int overflow.
        this.minBufferUs = minBufferMs * 1000L;
        this.maxBufferUs = maxBufferMs * 1000L;
        this.targetBufferBytesOverride = targetBufferBytesOverride;
        this.bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
        this.bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
        this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
        this.priorityTaskManager = priorityTaskManager;
    }

    @Override
    public void a() {
        // reset(false) clears the target and flag but leaves the allocator alone, whereas
        // reset(true) below also calls allocator.e().
        reset(false);
    }

    @Override
    public void a(aa[] renderers, TrackGroupArray trackGroups, g trackSelections) {
        // Only the value -1 means "compute from the selected tracks". Any other override,
        // including 0, is used as the target as-is.
        targetBufferSize = targetBufferBytesOverride == TARGET_BUFFER_BYTES_AUTO
                ? calculateTargetBufferSize(renderers, trackSelections)
                : targetBufferBytesOverride;
        allocator.a(targetBufferSize);
    }

    @Override
    public void b() {
        reset(true);
    }

    @Override
    public void c() {
        reset(true);
    }

    @Override
    public com.google.android.exoplayer2.j.b_2 d() {
        return allocator;
    }

    @Override
    public long e() {
        // This method and the next return fixed values: 0 and false.
        return 0;
    }

    @Override
    public boolean f() {
        return false;
    }

    @Override
    public boolean a(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        // With the defaults, normal start needs 100 ms = 100,000 µs buffered and start after a
        // rebuffer needs 5,000,000 µs. A threshold of 0 or less lets playback start at once. The
        // byte target can start playback on its own only when time is not prioritised.
        long minBufferDurationUs = rebuffering ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
        return minBufferDurationUs <= 0
                || bufferedDurationUs >= minBufferDurationUs
                || (!prioritizeTimeOverSizeThresholds && allocator.c() >= targetBufferSize);
    }

    @Override
    public boolean a(long bufferedDurationUs, float playbackSpeed) {
        boolean targetBufferReached = allocator.c() >= targetBufferSize;
        boolean wasBuffering = isBuffering;
        if (prioritizeTimeOverSizeThresholds) {
            // Time first: below 15 s, always keep loading. Between 15 s and 30 s, keep loading
            // only if already loading and the byte target has not been reached. Above 30 s, stop.
            // For example, 20 s buffered while loading and under target gives true, and the next
            // call at 31 s gives false.
            isBuffering = bufferedDurationUs < minBufferUs || (bufferedDurationUs <= maxBufferUs && wasBuffering && !targetBufferReached);
        } else {
            // Size first: reaching the byte target stops loading whatever the buffered duration
            // is.
            isBuffering = !targetBufferReached
                    && (bufferedDurationUs < minBufferUs || (bufferedDurationUs <= maxBufferUs && wasBuffering));
        }
        // The task manager is called only when the flag changes, so each a(0) here is matched by
        // one later e(0), either here or in reset.
        if (priorityTaskManager != null && isBuffering != wasBuffering) {
            if (isBuffering) {
                priorityTaskManager.a(0);
            } else {
                priorityTaskManager.e(0);
            }
        }
        return isBuffering;
    }

    /**
     * 根据已选轨道的类型计算目标缓存大小
     *
     * @param renderers The renderers for which the track were selected.
     * @param trackSelections The selected tracks.
     * @return The target buffer size in bytes.
     */
    protected int calculateTargetBufferSize(aa[] renderers, g trackSelections) {
        int targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            // Only renderers whose index has a non-null selection contribute. With no selections
            // the target is 0.
            if (trackSelections.a(i) != null) {
                targetBufferSize += af.h(renderers[i].a());
            }
        }
        return targetBufferSize;
    }

    private void reset(boolean resetAllocator) {
        targetBufferSize = 0;
        // e(0) is called only if the flag was set, which pairs it with the a(0) made when
        // buffering began.
        if (priorityTaskManager != null && isBuffering) {
            priorityTaskManager.e(0);
        }
        isBuffering = false;
        if (resetAllocator) {
            allocator.e();
        }
    }
}
