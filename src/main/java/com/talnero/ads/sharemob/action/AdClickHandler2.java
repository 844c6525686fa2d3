/*
 * Handles a click from a JS-rendered ad view by posting message 4 to the supplied Handler,
 * reconfiguring a shared dispatcher and executing the action built from the clicked URL. The click
 * is recorded when the dispatcher reports the action start. The listener then sends the action
 * result and any deep-link outcome to AdStatsReporter. The ad item and its identifiers are read
 * from the view on each call, not stored here.
 */
package com.talnero.ads.sharemob.action;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talnero.common.settings.Logger2;
import com.talnero.ads.report.AdClickReporter;
import com.talnero.ads.sharemob.adshonor.AdEventTracker;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.stats.AdStatsReporter;
import com.talnero.ads.sharemob.views.JSSMAdView;

public class AdClickHandler2 {

    private JSSMAdView adView;
    private Handler handler;
    /**
     * One instance serves every click, so handleClick resets it before adding handlers and config
     * for the new click.
     */
    private AdActionDispatcher dispatcher = new AdActionDispatcher();

    public AdClickHandler2(JSSMAdView adView, Handler handler) {
        this.adView = adView;
        this.handler = handler;
    }

    public void handleClick(final Context context, final String url) {
        Logger2.d("AD.AdsHonor.WebAT", "WebViewClient Send Ad Click url :  " + url);
        //send ad click message
        handler.sendMessage(handler.obtainMessage(4));
        dispatcher.reset();
        dispatcher.addActionHandlers(AdActionDispatcher.defaultActionHandlers());
        // Allows five action types and disables fallback, so only these configured actions are
        // attempted.
        ActionConfig config = new ActionConfig.Builder().setActions(AdAction.ACTION_APP, AdAction.ACTION_WEB, AdAction.ACTION_WEB_INTERNAL,
                AdAction.ACTION_SHAREIT_INTERNAL, AdAction.ACTION_OPERATE_APK).setFallbackEnabled(false).build();
        dispatcher.setActionConfig(config);
        AdActionParams params = adView.createActionParams(url);
        // Marks the params as JS-sourced before dispatch; the params otherwise come entirely from
        // the view.
        params.sourceType = AdItem.SOURCE_TYPE_JS;
        dispatcher.execute(context, params, new AdActionDispatcher.ActionListener() {
            // Stays -1 until onActionStart sets it; Math.abs below keeps the reported duration
            // non-negative in either case.
            long startTime = -1L;

            @Override
            public void onActionStart() {
                startTime = System.currentTimeMillis();
                recordClick();
            }

            @Override
            public void onActionResult(boolean success, boolean shouldStats, String resultUrl, int actionHandlerType) {
                Logger2.d("AD.AdsHonor.WebAT", "execute result : " + success + "  result url : " + resultUrl + "actionHandlerType : " + actionHandlerType);
                // Success is sent as 1 or 0, the duration in milliseconds, and the result type
                // from the handler type and the item's action type with -1 as the third argument.
                AdStatsReporter.reportActionResult(success ? 1 : 0, getPid(), getRid(), "jstag", getHonorData(), ActionResults.resolveResultType(actionHandlerType, getHonorData().getActionType(), -1), Math.abs(System.currentTimeMillis() - startTime), "cardnonbutton");

            }

            @Override
            public void onDeepLinkResult(boolean success, boolean shouldStats, String resultUrl) {
                Logger2.d("AD.AdsHonor.WebAT", "onDeepLink result : " + success + "  result url : " + resultUrl);
                if (success) {
                    //open deep link success
                    AdStatsReporter.reportDeepLinkResult(getRid(), getAdId(), getPid(), getPlacementId(), getCreativeId(), "adclick", "success", "", "", resultUrl);
                } else {
                    // A failure is reported only when the item carried a deep-link URL, so clicks
                    // without one produce no fail record.
                    if (getHonorData() != null && !TextUtils.isEmpty(getHonorData().getDeepLinkUrl())) {
                        AdStatsReporter.reportDeepLinkResult(getRid(), getAdId(), getPid(), getPlacementId(), getCreativeId(), "adclick", "fail", "deeplink false or no such app", "", resultUrl);
                    }
                }

            }
        });
    }




    /**
     * Marks the item clicked and reports its click-tracking URLs, then notifies the event tracker
     * only if the item asks for click tracking.
     */
    public void recordClick() {
        //报数
        getHonorData().markClicked();
        AdClickReporter.reportClick(getHonorData(), getHonorData().getClickTrackUrls());
        if (getHonorData().shouldTrackClick()) {
            AdEventTracker.getInstance().onAdClicked(getHonorData());
        }
    }

    private AdItem getHonorData() {
        return adView.getAdshonorData();
    }

    public String getPid() {
        return adView.getPid();
    }

    public String getRid() {
        return adView.getRid();
    }

    public String getAdId() {
        return adView.getAdId();
    }

    public String getPlacementId() {
        return adView.getPlacementId();
    }

    public String getCreativeId() {
        return adView.getCreativeId();
    }

}
