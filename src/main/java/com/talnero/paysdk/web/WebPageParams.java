package com.talnero.paysdk.web;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talnero.paysdk.utils.IntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a cashier screen shows: the page (url or html), its title bar, and the page's parameters
 * (a JSON object the page reads through getContext, e.g. "token" and "webViewConfig").
 */
public class WebPageParams implements Parcelable {
    private String title;
    private String url;
    private String leftText;
    private String rightText;
    private String extra;
    private String htmlData;
    private int titleResId;
    private int leftIconResId;
    private int rightIconResId;
    private boolean useWebTitle;
    private boolean skipCreateTrade;
    private JSONObject params = new JSONObject();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getLeftIconResId() {
        return leftIconResId;
    }

    public int getRightIconResId() {
        return rightIconResId;
    }

    public String getExtra() {
        return extra;
    }

    public String getHtmlData() {
        return htmlData;
    }

    public boolean isUseWebTitle() {
        return useWebTitle;
    }

    public boolean isSkipCreateTrade() {
        return skipCreateTrade;
    }

    /** The page's parameters as a JSON text; anything else leaves none. */
    public void setParams(String params) {
        try {
            this.params = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            this.params = new JSONObject();
        }
    }

    public String getParams() {
        return params.toString();
    }

    public Object getParam(String key) {
        return params.opt(key);
    }

    public void putParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // a NaN or infinite number: not kept
        }
    }

    /** The trade's token: the page's "token", and a parameter of its url, so the page loads with it. */
    public void setTradeToken(String token) {
        putParam("token", token);
        url = IntentLauncher.appendParam(url, "token", token);
    }

    public static String toJson(WebPageParams p) {
        if (p == null) {
            return null;
        }
        try {
            return new JSONObject().put("title", p.title).put("url", p.url).put("leftText", p.leftText)
                    .put("rightText", p.rightText).put("extra", p.extra).put("htmlData", p.htmlData)
                    .put("titleResId", p.titleResId).put("leftIconResId", p.leftIconResId)
                    .put("rightIconResId", p.rightIconResId).put("useWebTitle", p.useWebTitle)
                    .put("skipCreateTrade", p.skipCreateTrade).put("params", p.params).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** null for an empty or broken text. */
    public static WebPageParams fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            WebPageParams p = new WebPageParams();
            p.title = o.optString("title", null);
            p.url = o.optString("url", null);
            p.leftText = o.optString("leftText", null);
            p.rightText = o.optString("rightText", null);
            p.extra = o.optString("extra", null);
            p.htmlData = o.optString("htmlData", null);
            p.titleResId = o.optInt("titleResId");
            p.leftIconResId = o.optInt("leftIconResId");
            p.rightIconResId = o.optInt("rightIconResId");
            p.useWebTitle = o.optBoolean("useWebTitle");
            p.skipCreateTrade = o.optBoolean("skipCreateTrade");
            JSONObject params = o.optJSONObject("params");
            p.params = params == null ? new JSONObject() : params;
            return p;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson(this));
    }

    public static final Creator<WebPageParams> CREATOR = new Creator<WebPageParams>() {
        @Override
        public WebPageParams createFromParcel(Parcel source) {
            return fromJson(source.readString());
        }

        @Override
        public WebPageParams[] newArray(int size) {
            return new WebPageParams[size];
        }
    };
}
