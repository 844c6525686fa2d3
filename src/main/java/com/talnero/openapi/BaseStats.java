package com.talnero.openapi;

import com.talnero.analytics.Stats;
import com.talnero.common.util.Registry;
import com.talnero.game.GameEvents;
import com.talnero.game.GameSettings;

import java.util.HashMap;

/**
 * The game's progress events: a level, character creation and the guide, each a start and an end
 * event; the end carries the seconds since its start.
 */
public final class BaseStats {
    private static final String KEY_CHARACTER_START = "create_character_start_time";
    private static final String KEY_GUIDE_START = "guide_start_time";

    private BaseStats() {
    }

    public static void gameLevelStart(String level) {
        GameSettings.setLevelStartTime(level, System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        params.put("level", level);
        Stats.onEvent(Registry.getContext(), GameEvents.EVENT_LEVEL_START, params);
    }

    public static void gameLevelEnd(String level, boolean isSuccess) {
        HashMap<String, String> params = new HashMap<>();
        params.put("level", level);
        params.put("result", isSuccess ? "success" : "fail");
        params.put("duration", secondsSince(GameSettings.getLevelStartTime(level)));
        Stats.onEvent(Registry.getContext(), GameEvents.EVENT_LEVEL_END, params);
    }

    public static void createCharacterStart() {
        start(KEY_CHARACTER_START, GameEvents.EVENT_CREATE_CHARACTER_START);
    }

    public static void createCharacterEnd(String result) {
        end(KEY_CHARACTER_START, GameEvents.EVENT_CREATE_CHARACTER_END, result);
    }

    public static void gameGuideStart() {
        start(KEY_GUIDE_START, GameEvents.EVENT_GUIDE_START);
    }

    public static void gameGuideEnd(String result) {
        end(KEY_GUIDE_START, GameEvents.EVENT_GUIDE_END, result);
    }

    private static void start(String timeKey, String event) {
        GameSettings.setValue(timeKey, String.valueOf(System.currentTimeMillis()));
        Stats.onEvent(Registry.getContext(), event, new HashMap<String, String>());
    }

    private static void end(String timeKey, String event, String result) {
        String start = GameSettings.getValue(timeKey);
        HashMap<String, String> params = new HashMap<>();
        params.put("result", result);
        params.put("duration", secondsSince(start == null ? 0 : Long.parseLong(start)));
        Stats.onEvent(Registry.getContext(), event, params);
    }

    /** "-1" when no start was kept. */
    private static String secondsSince(long startMillis) {
        return startMillis <= 0 ? "-1" : String.valueOf((System.currentTimeMillis() - startMillis) / 1000);
    }
}
