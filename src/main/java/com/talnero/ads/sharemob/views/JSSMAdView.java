package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.ads.sharemob.AdshonorPlacement;
import com.talnero.ads.sharemob.action.AdActionParams;
import com.talnero.ads.sharemob.action.AdClickHandler2;
import com.talnero.ads.sharemob.data.AdItem;

/**
 * The view of a sharemob ad rendered from JS, which may come from a JS tag: the creative's "html"
 * in a web view, where a tap on a link is the ad's click, handled by AdClickHandler2.
 */
public class JSSMAdView extends FrameLayout implements AdshonorPlacement {
    private boolean jsTag;
    private AdItem adItem;
    private String requestId;
    private long expiredDuration;
    private final WebView webView;

    public JSSMAdView(Context context) {
        super(context);
        webView = new WebView(context);
        CloseUtils.applyWebViewSettings(webView);
        final AdClickHandler2 clickHandler = new AdClickHandler2(this, new Handler(Looper.getMainLooper()));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                clickHandler.handleClick(getContext(), url);
                return true;
            }
        });
        addView(webView);
    }

    public void setAd(AdItem adItem, String requestId, long expiredDuration) {
        this.adItem = adItem;
        this.requestId = requestId;
        this.expiredDuration = expiredDuration;
    }

    public void setJsTag(boolean jsTag) {
        this.jsTag = jsTag;
    }

    public boolean isJsTag() {
        return jsTag;
    }

    /** The click's params: the tapped url is the url that the ad's action acts on. */
    public AdActionParams createActionParams(String url) {
        return new AdActionParams(this, adItem.getDeepLinkUrl(), url, adItem.getActionType());
    }

    @Override
    public AdItem getAdshonorData() {
        return adItem;
    }

    @Override
    public String getPlacementId() {
        return adItem.getPlacementId();
    }

    public String getPid() {
        return adItem.getPosId();
    }

    public String getRid() {
        return requestId;
    }

    public String getAdId() {
        return adItem.getAdId();
    }

    public String getCreativeId() {
        return adItem.getCreativeId();
    }

    @Override
    public void show() {
        webView.loadDataWithBaseURL(null, adItem.getCreativeData().getHtml(), "text/html", "utf-8", null);
    }

    @Override
    public void release() {
        webView.destroy();
    }

    @Override
    public long getExpiredDuration() {
        return expiredDuration;
    }
}
