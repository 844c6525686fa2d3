package app.promotion.manager;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.promotion.core.data.PromotionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/** The promotion dialog's config: synced by SyncTask through its http, kept in PromotionPrefs. */
public class PromotionManager {
    private static final PromotionManager INSTANCE = new PromotionManager();
    public Context context;
    public PromotionHttp http;
    public volatile boolean isRequesting;

    public static PromotionManager getInstance() {
        return INSTANCE;
    }

    /** The promoted app of the last sync, or null. */
    public JSONObject getData(Context context) {
        String text = PromotionPrefs.getPromotionApp(context);
        try {
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
