package com.talnero.ads.sharemob;

import java.util.HashMap;
import java.util.Map;

/** One video player plays at a time (requestPlay stops the previous one); keeps each video's duration, position and milestone by key. */
public final class AdPlayProgressManager {
    public enum ProgressMilestone { START, QUARTER, HALF, THREEQUARTER, COMPLETE }

    public interface PlayStateListener {
        void startPlay();

        void stopPlay();
    }

    private static final AdPlayProgressManager INSTANCE = new AdPlayProgressManager();
    private final Map<String, Integer> durations = new HashMap<>();
    private final Map<String, Integer> positions = new HashMap<>();
    private final Map<String, ProgressMilestone> milestones = new HashMap<>();
    private PlayStateListener current;

    public static AdPlayProgressManager getInstance() {
        return INSTANCE;
    }

    public synchronized void requestPlay(PlayStateListener listener) {
        PlayStateListener previous = current;
        current = listener;
        if (previous != null && previous != listener) {
            previous.stopPlay();
        }
        listener.startPlay();
    }

    public synchronized int getDuration(String key) {
        return get(durations, key);
    }

    public synchronized void setDuration(String key, int duration) {
        durations.put(key, duration);
    }

    public synchronized int getPlayPosition(String key) {
        return get(positions, key);
    }

    public synchronized void savePlayPosition(String key, int position) {
        positions.put(key, position);
    }

    public synchronized void clearPlayPosition(String key) {
        positions.remove(key);
    }

    public synchronized void setMilestone(String key, ProgressMilestone milestone) {
        milestones.put(key, milestone);
    }

    public synchronized ProgressMilestone getMilestone(String key) {
        return milestones.get(key);
    }

    private static int get(Map<String, Integer> map, String key) {
        Integer value = map.get(key);
        return value == null ? 0 : value;
    }
}
