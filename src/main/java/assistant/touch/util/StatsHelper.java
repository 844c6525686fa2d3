package assistant.touch.util;

import android.content.Context;

import com.sunit.assistanttouch.openapi.AssistantHelper;
import com.talnero.analytics.Stats;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import assistant.item.AssistiveItem;
import assistant.item.PromoteAppInfo;

/** The assistant's stats, through Stats: the items' shows and clicks and the promoted apps'. */
public final class StatsHelper {
    /** The menu's session: a new one at each opening. */
    public static String sessionId = "";
    public static long expandTime;
    /** The bounds (s) of the menu's duration buckets. */
    public static final float[] durationFormat = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 30, 50};

    private StatsHelper() {
    }

    public static HashMap<String, String> createBaseParams(Context context) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pkgName", AssistantHelper.getCachedId());
        return params;
    }

    public static void reportShow(Context context, String key, PromoteAppInfo app) {
        send(context, "AT_ITEM_SHOW", key, app, null);
    }

    public static void reportClick(Context context, String key, PromoteAppInfo app) {
        send(context, "AT_ITEM_CLICK", key, app, null);
    }

    /** The promote ball could not show: code 104 no app, 105 no activity. */
    public static void collectShowFail(Context context, String key, PromoteAppInfo app, String code) {
        send(context, "AT_SHOW_FAIL", key, app, code);
    }

    public static void collectPromoteSwitch(Context context, String key, PromoteAppInfo app) {
        send(context, "AT_PROMOTE_SWITCH", key, app, null);
    }

    /** A promoted app of the config was left out: code 101 no game id, 102 no package, 103 installed. */
    public static void collectParseFailure(Context context, String key, PromoteAppInfo app, String code) {
        send(context, "AT_PARSE_FAIL", key, app, code);
    }

    /** The items' keys, in their order. */
    public static String formatItems(List<AssistiveItem> items) {
        StringBuilder keys = new StringBuilder();
        for (AssistiveItem item : items) {
            keys.append(keys.length() > 0 ? "," : "").append(item.key);
        }
        return keys.toString();
    }

    private static void send(Context context, String event, String key, PromoteAppInfo app, String code) {
        HashMap<String, String> params = createBaseParams(context);
        params.put("sid", sessionId);
        params.put("item", key);
        if (app != null) {
            params.put("gameId", app.gameId);
            params.put("gamePackage", app.packageName);
            params.put("jumpType", String.valueOf(app.jumpType));
        }
        if (code != null) {
            params.put("code", code);
        }
        Stats.onEvent(context == null ? AssistantHelper.getContext() : context, event, params);
    }
}
