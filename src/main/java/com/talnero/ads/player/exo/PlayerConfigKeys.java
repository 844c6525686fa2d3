/*
 * Holds only string constants, one fixed name per player setting. They cover preloading, the
 * YouTube parsers, ijkplayer options, ExoPlayer and adaptive-bitrate tuning, and a few display and
 * reporting switches. There is no logic: each constant just names a setting, so code that reads a
 * setting should refer to the constant rather than repeat the string.
 */
package com.talnero.ads.player.exo;

public class PlayerConfigKeys {
    public static final String PRELOAD_WINDOW_CONFIG_KEY = "preload_window_config";

    public static final String VP9_FORCE_USE_EXO_KEY = "vp9_force_use_exo";
    public static final String AUTO_BITRATE_LEVEL_CONFIG_KEY = "auto_bitrate_level_cfg";
    /**
     * The string values do not follow one pattern: some start with "key_" and others do not. A
     * value cannot be rebuilt from the constant's name, so callers must use the constant itself.
     */
    public static final String YTB_PARSER_CONFIG_KEY = "ytb_parser_config";

    public static final String YTB_DIRECT_URL_MIN_TTL_KEY = "ytb_direct_url_min_ttl";

    public static final String PRELOAD_FAILED_CAN_USE_KEY = "preload_failed_can_use";

    public static final String YTB_PARSER_LIMIT_CONFIG_KEY = "key_ytb_parser_limit_config";
    public static final String FETCH_DTASK_INTERVAL_KEY = "fetch_dtask_interval";
    /**
     * The unit appears only in the value ("ms"), not in the constant's name.
     */
    public static final String CACHE_SIZE_MS_KEY = "cache_size_ms";
    public static final String DIRECT_ERROR_REPORT_KEY = "direct_error_report";

    public static final String YOUTUBE_DL_REGEX_KEY = "youtube_dl_regex";
    public static final String YOUTUBE_DL_FORMATS_KEY = "youtube_dl_formats";

    public static final String YTB_VIDEO_UA_KEY = "ytb_video_ua";

    public static final String CONFIG_IJKPLAYER_KEY = "config_ijkplayer";

    public static final String IJKPLAYER_DEBUG_OPTS_KEY = "ijkplayer_debug_opts";

    public static final String IJK_DECODER_CONFIG_KEY = "ijk_decoder_cfg";

    public static final String AMA_ENABLE_KEY = "ama_enable";

    public static final String AMA_ENABLE_OPTION_KEY = "ama_enable_option";
    public static final String REMOVE_ERROR_OFFLINE_FILE_KEY = "remove_error_offline_file";

    public static final String ALLOW_INSTREAM_AD_KEY = "allow_instream_ad";


    public static final String IJK_USE_CUSTOM_KEY_KEY = "ijk_use_custom_key";
    public static final String IJK_USE_V2_LOGIC_KEY = "ijk_use_v2_logic";
    public static final String IJK_USE_TIMER_GC_KEY = "ijk_use_timer_gc";
    public static final String IJK_GC_TIMER_KEY = "ijk_gc_timer";

    public static final String IJK_PROXY_INFO_REPORT_KEY = "ijk_proxy_info_report";
    public static final String IJK_PROXY_INFO_REPORT_RATE_KEY = "ijk_proxy_info_report_rate";

    /**
     * PLAYER_TAG is the only constant here whose name does not end in _KEY.
     */
    public static final String PLAYER_TAG = "player";

    public static final String LOGO_CLICKABLE_KEY = "key_provider_logo_clickable";

    public static final String YTB_WATCH_URL_KEY = "key_ytb_watch_url";
    public static final String YTB_SEARCH_URL_KEY = "key_ytb_search_url";
    public static final String USE_NATIVE_YTB_KEY = "use_native_ytb";
    public static final String USE_IFRAME_YTB_KEY = "use_iframe_ytb";
    public static final String YTB_DEFAULT_QUALITY_KEY = "key_ytb_default_quality";
    public static final String YTB_API_KEY = "key_ytb_api_key";
    public static final String YTB_API_USE_KEY = "key_ytb_api_use";

    public static final String PLAY_AUTO_ORIENTATION_KEY = "key_play_auto_orientation";

    public static final String EXO_CUSTOM_PARAM_KEY = "exo_custom_param";

    public static final String EXO_VIDEO_CACHE_SIZE_KEY = "exoplayer_video_cache_size";

    public static final String ABR_MAX_INITIAL_BITRATE_KEY = "abrplay_max_initial_bitrate";
    public static final String ABR_PLAY_LOWEST_BITRATE_KEY = "abrplay_play_lowest_bitrate";
    public static final String ABR_BANDWIDTH_FRACTION_KEY = "abrplay_bandwidth_fraction";

    public static final String ENABLE_STATS_EXO_EVENT_KEY = "enable_stats_exo_event";


    public static final String VP9_DASH_TEMPLATE_KEY = "vp9_dash_template";

    /**
     * The value ends in "bytes", which the constant's name leaves out.
     */
    public static final String CONTINUE_LOADING_CHECK_INTERVAL_KEY = "continue_loading_check_interval_bytes";

    public static final String VIDEO_PRELOAD_OPTIONS_KEY = "video_preload_options";

    public static final String VIDEO_PRELOAD_OPTIONS_PUSH_KEY = "video_preload_options_push";

    public static final String PRELOAD_CORE_THREAD_SIZE_KEY = "preload_core_thread_size";
    /**
     * The value spells the word as "maxsize", unlike the "size" form in the constant above, so the
     * two cannot be built from a shared prefix.
     */
    public static final String PRELOAD_THREAD_MAX_SIZE_KEY = "preload_thread_maxsize";
    public static final String PRELOAD_THREADS_KEY = "preload_threads";
    public static final String PRELOAD_CANCEL_THRESHOLD_KEY = "preload_cancel_threshold";
    public static final String ADVANCE_PRELOAD_CARDS_KEY = "advance_preload_cards";

    public static final String REFRESH_EXPIRE_DIRECT_KEY = "refresh_expire_direct";
}
