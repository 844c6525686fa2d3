package app.promotion.manager;

import android.content.Context;

import app.game.HttpUtils;
import app.game.UrlResponse;

import com.talnero.ads.ad.AppInfoUtils;
import com.talnero.openapi.EnvHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;

/** Asks the promotion server for the app's promoted app: {"promotion": {...}} (empty: none). */
public class PromotionHttp {
    /** System property or meta-data: the address of the promotion config. */
    public static final String CONFIG_URL_KEY = "com.talnero.promotion.CONFIG_URL";

    /** Null when no address is set. */
    public UrlResponse request(Context context) throws IOException, JSONException {
        String url = EnvHelper.getServerUrl(context, CONFIG_URL_KEY);
        if (url == null) {
            return null;
        }
        String body = new JSONObject().put("appId", AppInfoUtils.getAppId(context)).put("pkgName", context.getPackageName()).toString();
        return HttpUtils.post(url, Collections.singletonMap("params", body), 30000, 30000);
    }
}
