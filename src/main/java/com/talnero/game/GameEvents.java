/*
 * Defines the string names of game lifecycle and progress events: app start and app time, game
 * start, pause, resume and end, level start and end, character creation, guide and a base
 * permission event. Each value is a lowercase underscore name, prefixed "game_" except the
 * permission event, which uses "sdk_".
 */
package com.talnero.game;

public class GameEvents {
    public static final String EVENT_GAME_START = "game_start";
    public static final String EVENT_GAME_RESUME = "game_resume";
    public static final String EVENT_GAME_PAUSE = "game_pause";

    public static final String EVENT_GAME_END = "game_end";
    public static final String EVENT_APP_START = "game_appstart";
    public static final String EVENT_LEVEL_START = "game_level_start";
    public static final String EVENT_LEVEL_END = "game_level_end";
    public static final String EVENT_APP_TIME = "game_apptime";
    public static final String EVENT_BASE_PERMISSION = "sdk_base_permission";
    public static final String EVENT_CREATE_CHARACTER_START = "game_create_character_start";
    public static final String EVENT_CREATE_CHARACTER_END = "game_create_character_end";
    public static final String EVENT_GUIDE_START = "game_guide_start";
    public static final String EVENT_GUIDE_END = "game_guide_end";
}
