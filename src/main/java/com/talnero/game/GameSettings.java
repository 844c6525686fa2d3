/*
 * Stores game session values in the "GameSettings" preference file through PrefStore: a user id, a
 * login token with its lifetime and save time, a common id, an interval, a resume time, per-level
 * start times and arbitrary string keys. Every accessor except setCommonId opens a fresh PrefStore
 * on Registry.getContext(), so that context must be ready before any call; setCommonId uses the
 * context it is given. Token validity is not stored but computed on each read from three values
 * that setToken writes together.
 */
package com.talnero.game;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

public class GameSettings {
    private static final String SETTINGS_NAME = "GameSettings";
    private static final String KEY_USER_ID = "key_game_user_id_data";
    private static final String KEY_TOKEN = "key_game_token_data";
    private static final String KEY_TOKEN_EXPIRE = "key_token_expire_data";
    private static final String KEY_TOKEN_TIME = "key_token_time_data";
    private static final String KEY_COMMON_ID = "key_common_id_data";
    private static final String KEY_INTERVAL = "key_game_interval_data";
    private static final String KEY_RESUME_TIME = "key_game_resume_data";
    private static final String KEY_LEVEL_START = "key_game_level_start_data";

    public static String getUserId() {
        return new PrefStore(Registry.getContext(), SETTINGS_NAME).getString(KEY_USER_ID);
    }

    public static void setInterval(long interval) {
        new PrefStore(Registry.getContext(), SETTINGS_NAME).putLong(KEY_INTERVAL, interval);
    }

    public static void setCommonId(Context mContext, String sid) {
        new PrefStore(mContext, SETTINGS_NAME).putString(KEY_COMMON_ID, sid);
    }

    public static void setUserId(String userId) {
        new PrefStore(Registry.getContext(), SETTINGS_NAME).putString(KEY_USER_ID, userId);
    }

    /**
     * Each level gets its own key by appending the id, so seaId "7" writes
     * key_game_level_start_data_7. getLevelStartTime reads the same key and gives 0 for a level
     * never started.
     */
    public static void setLevelStartTime(String seaId, long timestamp) {
        new PrefStore(Registry.getContext(), SETTINGS_NAME).putLong(KEY_LEVEL_START + "_" + seaId, timestamp);
    }

    /**
     * Arbitrary keys share the file with the fixed keys above, so a caller passing one of those
     * names would overwrite that value.
     */
    public static void setValue(String key, String value) {
        new PrefStore(Registry.getContext(), SETTINGS_NAME).putString(key, value);
    }

    public static long getLevelStartTime(String seaId) {
        return new PrefStore(Registry.getContext(), SETTINGS_NAME).getLong(KEY_LEVEL_START + "_" + seaId, 0);
    }

    /**
     * A stored token is returned only while the whole seconds elapsed since it was saved stay
     * below the saved expiry. With an expiry of 3600, a read 3,599,999 ms after saving gives 3599
     * and returns the token, while a read at 3,600,000 ms gives 3600 and returns empty. An empty
     * stored token yields empty without looking at the time.
     */
    public static String getValidToken() {
        if (!TextUtils.isEmpty(new PrefStore(Registry.getContext(), SETTINGS_NAME).getString(KEY_TOKEN))) {
            long tokenTime = getTokenTime();
            long deltaTokenTime = System.currentTimeMillis() - tokenTime;
            if (deltaTokenTime / 1000 < getTokenExpire()) {
                return new PrefStore(Registry.getContext(), SETTINGS_NAME).getString(KEY_TOKEN);
            }
            return "";

        }
        return "";
    }

    /**
     * Keeps a login token, valid for expireSeconds from now; an empty token logs out.
     */
    public static void setToken(String token, int expireSeconds) {
        PrefStore store = new PrefStore(Registry.getContext(), SETTINGS_NAME);
        store.putString(KEY_TOKEN, token, false);
        store.putInt(KEY_TOKEN_EXPIRE, expireSeconds, false);
        // The save time is taken at this call, so the expiry counts from here and a later setToken
        // restarts it.
        store.putLong(KEY_TOKEN_TIME, System.currentTimeMillis());
    }

    public static void setResumeTime(long timestamp) {
        new PrefStore(Registry.getContext(), SETTINGS_NAME).putLong(KEY_RESUME_TIME, timestamp);
    }

    public static long getTokenTime() {
        return new PrefStore(Registry.getContext(), SETTINGS_NAME).getLong(KEY_TOKEN_TIME, 0);
    }

    public static String getValue(String key) {
        return new PrefStore(Registry.getContext(), SETTINGS_NAME).getString(key);
    }

    public static int getTokenExpire() {
        return new PrefStore(Registry.getContext(), SETTINGS_NAME).getInt(KEY_TOKEN_EXPIRE, 0);
    }

    public static String getCommonId() {
        return new PrefStore(Registry.getContext(), SETTINGS_NAME).getString(KEY_COMMON_ID);
    }

    public static long getInterval() {
        return new PrefStore(Registry.getContext(), SETTINGS_NAME).getLong(KEY_INTERVAL, 0);
    }

    public static long getResumeTime() {
        return new PrefStore(Registry.getContext(), SETTINGS_NAME).getLong(KEY_RESUME_TIME, 0);
    }
}
