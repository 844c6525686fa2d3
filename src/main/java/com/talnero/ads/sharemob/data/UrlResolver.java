package com.talnero.ads.sharemob.data;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.talnero.ads.ad.AdAppUtils;
import com.talnero.ads.net.http.HttpClient;
import com.talnero.ads.net.http.HttpResponse;
import com.talnero.ads.sharemob.AdConfig;
import com.talnero.common.utils.TaskHelper;

import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Follows a landing url's redirects, as the web view would, to the url they end at: a store page,
 * a deep link, or the first page that answers without a redirect.
 */
public final class UrlResolver {
    private static final UrlResolver INSTANCE = new UrlResolver();
    private static final String TAG = "AD.UrlResolver";
    private static final int MAX_REDIRECTS = 10;

    public static UrlResolver getInstance() {
        return INSTANCE;
    }

    public void resolve(WebView webView, final String url, final ResolveCallback callback) {
        final String userAgent = webView.getSettings().getUserAgentString();
        final Handler main = new Handler(Looper.getMainLooper());
        TaskHelper.exec(() -> {
            String current = url;
            boolean success = false;
            try {
                for (int i = 0; i < MAX_REDIRECTS && !success; i++) {
                    HttpResponse response = HttpClient.request(TAG, current, Collections.singletonMap("User-Agent", userAgent),
                            null, AdConfig.getConnectTimeout(), AdConfig.getReadTimeout(), 0);
                    int code = response.getStatusCode();
                    List<String> locations = response.getHeaders().get("Location");
                    String location = locations == null || locations.isEmpty() ? null : locations.get(0);
                    if (code / 100 == 3 && location != null) {
                        current = new URL(new URL(current), location).toString();
                        success = AdAppUtils.isFinalUrl(current);
                    } else {
                        success = code / 100 == 2;
                    }
                }
            } catch (Exception e) {
                // A url that can't be followed stays as far as it got.
            }
            final boolean result = success;
            final String resolved = current;
            main.post(() -> callback.onResolved(result, resolved));
        });
    }

    public interface ResolveCallback {
        void onResolved(boolean success, String url);
    }
}
