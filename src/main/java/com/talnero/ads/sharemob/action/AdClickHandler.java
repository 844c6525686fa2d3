/*
 * Turns clicks on a NativeAd2 into action dispatches and reports their outcomes. Every entry point
 * resets the single shared AdActionDispatcher, loads its leading, priority and fallback action
 * lists, builds AdActionParams from the ad, and dispatches with an anonymous listener. In card,
 * position and video clicks, the listener's onStart sends message 4 to the owner's Handler and
 * updates the click counters through afterClick. onResult reports click statistics and the click
 * URL, and onDeepLinkResult reports deep-link success or failure. The flag-based entry points
 * replace the counting with feedback and stats counters and reports.
 */
package com.talnero.ads.sharemob.action;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import com.talnero.common.settings.Logger2;
import com.talnero.ads.report.AdClickReporter;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.adshonor.AdEventTracker;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.data.AdLandingInfo;
import com.talnero.ads.sharemob.download.AdHelper;
import com.talnero.ads.sharemob.stats.AdStatsReporter;

public class AdClickHandler {

    private NativeAd2 ad;
    /**
     * Receives message 4 from onStart in clickAt, clickWithPosition and openVideoLandingPage;
     * clickWithFlags never posts to it.
     */
    private Handler handler;
    /**
     * One dispatcher is reused for every click, which is why each entry point calls reset before
     * setting its lists, so lists from an earlier click do not leak into the next one.
     */
    private AdActionDispatcher dispatcher = new AdActionDispatcher();

    public AdClickHandler(NativeAd2 ad, Handler handler) {
        this.ad = ad;
        this.handler = handler;
    }

    /**
     * A card click is reported with subtype "cardnonbutton" and the default item click type.
     */
    public void clickCard(Context context, Rect clickRect) {
        clickWithType(context, clickRect, "cardnonbutton");
    }

    public void clickWithType(Context context, Rect clickRect, String subType) {
        clickAt(context, clickRect, subType, AdItem.CLICK_TYPE_DEFAULT);
    }

    /**
     * Configures all three action lists: leading, priority and fallback defaults.
     */
    public void clickAt(Context context, Rect clickRect, String subType, int itemClickType) {
        dispatcher.reset();
        dispatcher.setLeadingActions(AdActionDispatcher.getLeadingActions());
        dispatcher.setPriorityActions(AdActionDispatcher.getPriorityActions());
        dispatcher.setFallbackActions(AdActionDispatcher.getDefaultActions());

        AdActionParams actionParam = ad.createActionParams();
        // Without a rect, clickX and clickY keep whatever createActionParams set.
        if (clickRect != null) {
            actionParam.clickX = clickRect.centerX();
            actionParam.clickY = clickRect.centerY();
        }

        actionParam.clickSource = subType;
        actionParam.clickType = itemClickType;
        // Direct actions are allowed only when ActionResults permits them for this ad and the ad
        // data does not disable them.
        actionParam.directEnabled = ActionResults.isDirectEnabled(ad) && !getAdData().isDirectDisabled();

        dispatcher.dispatch(
                context,
                actionParam,
                new AdActionDispatcher.ActionListener() {

                    // Per-dispatch start time that stays -1 until onStart runs; onResult reports
                    // elapsed milliseconds as the absolute difference from it.
                    long startTime = -1L;

                    @Override
                    public void onStart() {
                        startTime = System.currentTimeMillis();

                        // Message 4 tells the owner that the click action has started
                        handler.sendMessage(
                                handler.obtainMessage(4));

                        // Click counting happens after the owner has been notified of the start.
                        AdClickHandler.this.afterClick();
                    }

                    @Override
                    public void onResult(
                            boolean result, boolean shouldStats, String resultUrl, int adActionType) {
                        Logger2.debug("AD.AdsHonor.AT", "onResult success : "+result+"  resultUrl : "+resultUrl+"   actionHandlerType :"+adActionType);
                        // Passes -1 as the item click type to toClickType, whereas
                        // clickWithPosition passes its own itemClickType.
                        AdStatsReporter.reportClickResult(
                                result ? 1 : 0,
                                getAdPosId(),
                                getAdSource(),
                                getAdKey(),
                                getAdData(),
                                ActionResults.toClickType(adActionType, getAdPosition(), -1),
                                Math.abs(System.currentTimeMillis() - startTime),
                                subType);

                        // Report origin ad click report url for AdsHonor ads
                        AdClickReporter.reportClickUrl(getAdData(), resultUrl);
                    }

                    @Override
                    public void onDeepLinkResult(boolean success, boolean shouldStats, String resultUrl) {
                        Logger2.debug("AD.AdsHonor.AT", "onDeepLink result : "+success+"  result url : "+resultUrl);
                        // A failure is reported only when the ad data has a deep link URL, so a
                        // failure without one produces no report.
                        if (success){
                            AdStatsReporter.reportDeepLink(getAdSource(), getAdCategory(), getAdPosId(), getPlacement(), getAdUnit(), "adclick", "success", "", "",resultUrl);
                        } else if (getAdData()!= null && !TextUtils.isEmpty(getAdData().getDeepLinkUrl())){
                            AdStatsReporter.reportDeepLink(getAdSource(), getAdCategory(), getAdPosId(), getPlacement(), getAdUnit(), "adclick", "fail", "deeplink false or no such app", "",resultUrl);
                        }
                    }
                });
    }

    /**
     * Does nothing unless the ad counts clicks. For a limited-mode flash video, it copies the
     * flash click count instead of incrementing, and then tracks the event for trackable ad data.
     */
    private void afterClick() {
        if (!ad.shouldCountClick()) {
            return;
        }

        if (ad.isVideo()
                && "flash".equals(ad.getFormat())
                && (ad.getFlashMode() == NativeAd2.FLASH_MODE_LIMITED)) {
            getAdData().setClickCount(getAdData().getFlashClickCount());
        } else {
            getAdData().addClickCount();
        }

        if (getAdData().isTrackable()) {
            AdEventTracker.getInstance().track(getAdData());
        }
    }

    /**
     * Leading actions are added only when shouldApplyDefault is set. itemClickType never reaches
     * the params and affects only the stats report's click type.
     */
    public void clickWithFlags(Context context, String requestId, boolean shouldReceiveFeedback, boolean shouldEnableStats, int itemClickType, boolean shouldApplyDefault) {
        dispatcher.reset();

        if (shouldApplyDefault) {
            dispatcher.setLeadingActions(AdActionDispatcher.getLeadingActions());
        }

        dispatcher.setPriorityActions(AdActionDispatcher.getPriorityActions());
        dispatcher.setFallbackActions(AdActionDispatcher.getDefaultActions());

        AdActionParams actionParam = ad.createActionParams();
        actionParam.clickSource = requestId;
        if (shouldReceiveFeedback) {
            actionParam.clickType = AdItem.CLICK_TYPE_FEEDBACK;
        }

        // This assignment runs after the feedback one, so when both flags are true the click type
        // ends up CLICK_TYPE_STATS.
        if (shouldEnableStats) {
            actionParam.clickType = AdItem.CLICK_TYPE_STATS;
        }

        dispatcher.dispatch(
                context,
                actionParam,
                new AdActionDispatcher.ActionListener() {
                    // Unlike the other entry points, onStart neither posts to the handler nor
                    // calls afterClick; it only bumps the feedback and stats counters.
                    @Override
                    public void onStart() {
                        if (shouldReceiveFeedback) {
                            getAdData().addFeedbackClick();
                        }

                        if (shouldEnableStats) {
                            getAdData().addStatsClick();
                        }
                    }

                    @Override
                    public void onResult(
                            boolean result, boolean shouldStats, String resultUrl, int adActionType) {
                        Logger2.debug("AD.AdsHonor.AT", "onResult success : "+result+"  resultUrl : "+resultUrl+"   actionHandlerType :"+adActionType);
                        // The landing info may be absent, in which case both reports use "-1" as
                        // its id.
                        AdLandingInfo landingInfo = getAdData().getLandingInfo();

                        if (shouldReceiveFeedback) {
                            AdStatsReporter.reportFeedbackClick(
                                    getAdPosId(), getPlacement(), landingInfo != null ? landingInfo.id : "-1", requestId, getAdData());
                        }

                        if (shouldEnableStats) {
                            AdStatsReporter.reportStatsClick(getAdPosId(),
                                    getPlacement(),
                                    getAdCategory(),
                                    getAdUnit(),
                                    ad.getReportExtra(),
                                    landingInfo != null ? landingInfo.id : "-1",
                                    ActionResults.toClickType(adActionType, getAdPosition(), itemClickType),
                                    getAdData(),
                                    requestId);
                        }
                    }

                    @Override
                    public void onDeepLinkResult(boolean success, boolean shouldStats, String resultUrl) {

                        Logger2.debug("AD.AdsHonor.AT", "onDeepLink result : "+success+"  result url : "+resultUrl);
                        if (success){
                            AdStatsReporter.reportDeepLink(getAdSource(), getAdCategory(), getAdPosId(), getPlacement(), getAdUnit(), "adclick", "success", "", "",resultUrl);
                        } else if (getAdData()!= null && !TextUtils.isEmpty(getAdData().getDeepLinkUrl())){
                            AdStatsReporter.reportDeepLink(getAdSource(), getAdCategory(), getAdPosId(), getPlacement(), getAdUnit(), "adclick", "fail", "deeplink false or no such app", "",resultUrl);
                        }
                    }
                });
    }

    /**
     * Delegates with shouldApplyDefault false, so this path never uses the leading actions.
     */
    public void clickWithOptions(
            Context context, String requestId, boolean shouldReceiveFeedback, boolean shouldEnableStats, int itemClickType) {
        clickWithFlags(context, requestId, shouldReceiveFeedback, shouldEnableStats, itemClickType, false);
    }

    /**
     * Skips the leading actions and leaves directEnabled as createActionParams set it, with the
     * click type forced to default.
     */
    public void clickWithPosition(Context context, final String target, final int itemClickType) {
        dispatcher.reset();
        dispatcher.setPriorityActions(AdActionDispatcher.getPriorityActions());
        dispatcher.setFallbackActions(AdActionDispatcher.getDefaultActions());

        AdActionParams actionParam = ad.createActionParams();
        actionParam.clickSource = target;
        actionParam.clickType = AdItem.CLICK_TYPE_DEFAULT;

        dispatcher.dispatch(
                context,
                actionParam,
                new AdActionDispatcher.ActionListener() {

                    long startTime = -1L;

                    @Override
                    public void onStart() {
                        startTime = System.currentTimeMillis();

                        // Message 4 tells the owner that the click action has started
                        handler.sendMessage(
                                handler.obtainMessage(4));

                        AdClickHandler.this.afterClick();
                    }

                    @Override
                    public void onResult(
                            boolean result, boolean shouldStats, String resultUrl, int adActionType) {
                        Logger2.debug("AD.AdsHonor.AT", "onResult success : "+result+"  resultUrl : "+resultUrl+"   actionHandlerType :"+adActionType);
                        AdStatsReporter.reportClickResult(
                                result ? 1 : 0,
                                getAdPosId(),
                                getAdSource(),
                                getAdKey(),
                                getAdData(),
                                ActionResults.toClickType(adActionType, getAdPosition(), itemClickType),
                                Math.abs(System.currentTimeMillis() - startTime),
                                target);

                        // Report origin ad click report url if AdsHonor Ads.
                        AdClickReporter.reportClickUrl(getAdData(), resultUrl);
                    }

                    @Override
                    public void onDeepLinkResult(boolean success, boolean shouldStats, String resultUrl) {
                        Logger2.debug("AD.AdsHonor.AT", "onDeepLink result : "+success+"  result url : "+resultUrl);
                        if (success){
                            AdStatsReporter.reportDeepLink(getAdSource(), getAdCategory(), getAdPosId(), getPlacement(), getAdUnit(), "adclick", "success", "", "",resultUrl);
                        } else if (getAdData()!= null && !TextUtils.isEmpty(getAdData().getDeepLinkUrl())){
                            AdStatsReporter.reportDeepLink(getAdSource(), getAdCategory(), getAdPosId(), getPlacement(), getAdUnit(), "adclick", "fail", "deeplink false or no such app", "",resultUrl);
                        }
                    }
                });
    }

    /**
     * Swaps the fallback list for the video actions. reportVideo is read by ACTION_WEB_VIDEO when
     * it opens the video page, and clickSource is not set.
     */
    public void openVideoLandingPage(Context context, boolean shouldReportVideo) {
        Logger2.debug("AD.AdsHonor.AT", "openVideoLandingPage");
        dispatcher.reset();
        dispatcher.setPriorityActions(AdActionDispatcher.getPriorityActions());
        dispatcher.setFallbackActions(AdActionDispatcher.getVideoActions());

        AdActionParams params = ad.createActionParams();
        params.clickType = AdItem.CLICK_TYPE_DEFAULT;
        params.reportVideo = shouldReportVideo;

        dispatcher.dispatch(
                context,
                params,
                new AdActionDispatcher.ActionListener() {

                    long startTime = -1L;

                    @Override
                    public void onStart() {
                        startTime = System.currentTimeMillis();

                        // Message 4 tells the owner that the click action has started
                        handler.sendMessage(
                                handler.obtainMessage(4));

                        AdClickHandler.this.afterClick();
                    }

                    @Override
                    public void onResult(
                            boolean result, boolean shouldReport, String resultUrl, int adActionType) {
                        Logger2.debug("AD.AdsHonor.AT", "onResult success : "+result+"  resultUrl : "+resultUrl+"   actionHandlerType :"+adActionType);
                        // Reports a fixed click type of 9 and subtype "cardnonbutton" instead of
                        // deriving them through toClickType.
                        AdStatsReporter.reportClickResult(
                                result ? 1 : 0,
                                getAdPosId(),
                                getAdSource(),
                                getAdKey(),
                                getAdData(),
                                9,
                                Math.abs(System.currentTimeMillis() - startTime),
                                "cardnonbutton");

                        // Report origin ad click report url for AdsHonor ads
                        AdClickReporter.reportClickUrl(getAdData(), resultUrl);
                    }

                    // Deep-link outcomes are deliberately left unreported on this path.
                    @Override
                    public void onDeepLinkResult(boolean success, boolean shouldStats, String resultUrl) {

                    }
                });
    }

    /**
     * The ad's data item, which holds the counters, flags and landing info used throughout this
     * class.
     */
    private AdItem getAdData() {
        return ad.getAdshonorData();
    }

    public String getAdPosId() {
        return ad.getPosId();
    }

    public String getAdSource() {
        return ad.getSource();
    }

    public String getAdFormat(){
        return ad.getFormat();
    }

    public String getAdCategory() {
        return ad.getCategory();
    }

    public String getPlacement() {
        return ad.getPlacementId();
    }

    public int getAdPosition() {
        return ad.getPosition();
    }

    public String getAdUnit() {
        return ad.getUnit();
    }

    /**
     * The same key AdAction passes when opening in-app web and video pages.
     */
    public String getAdKey() {
        return AdHelper.getAdKey(ad);
    }

}
