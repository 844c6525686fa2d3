package com.talnero.beyla.store;

import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

/**
 * The app time of the session not yet reported, and the day it began.
 */
public final class GameTimeStore {
    private static final String PREFS_NAME = "beyla_game_time";
    private static final String KEY_TIME = "game_time";
    private static final String KEY_DATE = "game_date";

    private GameTimeStore() {
    }

    private static PrefStore store() {
        return new PrefStore(Registry.getContext(), PREFS_NAME);
    }

    public static long getGameTime() {
        return store().getLong(KEY_TIME, 0);
    }

    public static void setGameTime(long seconds) {
        store().putLong(KEY_TIME, seconds);
    }

    public static String getGameDate() {
        return store().getString(KEY_DATE);
    }

    public static void setGameDate(String date) {
        store().putString(KEY_DATE, date);
    }
}
