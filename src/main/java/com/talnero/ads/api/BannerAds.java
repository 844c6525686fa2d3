package com.talnero.ads.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnero.ads.AdWrapperCache;
import com.talnero.ads.ad.AdTabUtils;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdEventListener;
import com.talnero.ads.config.AdGroupLoadListener;
import com.talnero.ads.config.AdViewHolder;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.layer.AdInfo;
import com.talnero.ads.stats.AdTracker;
import com.talnero.common.settings.Logger2;

import extension.ad.layer.SdkState;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's banners. A banner unit loads through the mediation like the other units; its view goes
 * into the activity's content at the gravity given, or into the game's container, in place of the
 * unit's earlier banner. Views change on the main thread.
 */
public final class BannerAds {
    private static final String TAG = "AD.Banner";
    private static final Map<String, View> SHOWN = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BannerAds() {
    }

    /** In the activity in front. */
    public static void show(String unitId, int gravity) {
        Context context = SdkState.getContext();
        if (context instanceof Activity) {
            show(unitId, (Activity) context, gravity);
        } else {
            Logger2.warn(TAG, "no activity in front for banner " + unitId);
        }
    }

    public static void show(String unitId, Activity activity, int gravity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        load(unitId, content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_HORIZONTAL));
    }

    public static void show(String unitId, ViewGroup container) {
        load(unitId, container, null);
    }

    public static void remove(final String unitId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                detach(SHOWN.remove(unitId));
            }
        });
    }

    public static void clear() {
        for (String unitId : SHOWN.keySet()) {
            remove(unitId);
        }
    }

    private static void load(final String unitId, final ViewGroup parent, final ViewGroup.LayoutParams params) {
        AdInfo info = AdTabUtils.parseLayerInfo("ad:layer_" + unitId);
        if (info == null) {
            Logger2.error(TAG, "banner " + unitId + " is no unit");
            return;
        }
        info.setAdType("banner");
        AdWrapperCache.loadWrappers(info, new AdGroupLoadListener() {
            @Override
            public void onAdLoaded(String groupId, final List<AdWrapper> adWrappers) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        place(unitId, parent, params, adWrappers.get(0));
                    }
                });
            }

            @Override
            public void onAdError(String groupId, String layerId, String placement, AdError2 adError) {
                Logger2.error(TAG, "banner " + unitId + " failed: " + adError);
            }
        });
    }

    private static void place(String unitId, ViewGroup parent, ViewGroup.LayoutParams params, AdWrapper adWrapper) {
        if (!(adWrapper.getAd() instanceof AdViewHolder)) {
            Logger2.error(TAG, "banner " + unitId + " loaded no view: " + adWrapper);
            return;
        }
        View view = ((AdViewHolder) adWrapper.getAd()).getView();
        AdWrapperCache.registerEventListener(adWrapper, new AdEventListener() {
            @Override
            public void onAdImpression(String tag, AdWrapper shown) {
                AdTracker.trackShow(parent.getContext(), shown, null);
            }

            @Override
            public void onAdClicked(String tag, AdWrapper clicked) {
                AdTracker.trackClick(parent.getContext(), clicked, "banner", null);
            }

            @Override
            public void onAdExtraEvent(int event, String tag, AdWrapper wrapper, Map<String, Object> extras) {
            }
        });
        detach(SHOWN.put(unitId, view));
        if (params == null) {
            parent.addView(view);
        } else {
            parent.addView(view, params);
        }
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
