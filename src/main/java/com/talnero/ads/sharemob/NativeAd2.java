package com.talnero.ads.sharemob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talnero.ads.sharemob.action.AdActionParams;
import com.talnero.ads.sharemob.action.AdClickHandler;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.download.TrackReporter;
import com.talnero.ads.sharemob.stats.AdStatsReporter;
import com.talnero.ads.sharemob.store.AdshonorStore;
import com.talnero.common.util.Registry;

import java.util.List;

/** A house ad of the feed or full-screen kind: its data, the media its views show, its clicks. */
public class NativeAd2 extends ShareAd {
    /** A flash ad whose click count is its flash click count. */
    public static final int FLASH_MODE_LIMITED = 1;

    /** Runs the clicks; its message 4 (a click's action started) needs nothing more here. */
    private final AdClickHandler clickHandler = new AdClickHandler(this, new Handler(Looper.getMainLooper()));

    public NativeAd2(AdItem adItem, String requestId, long expiredDuration) {
        super(adItem, adItem.getPlacementId(), requestId, expiredDuration);
    }

    /** A click's params: the ad's deep link, its landing url and its action type. */
    public AdActionParams createActionParams() {
        AdItem ad = getAdshonorData();
        return new AdActionParams(this, ad.getDeepLinkUrl(), ad.getLandingUrl(), ad.getActionType());
    }

    public boolean shouldCountClick() {
        return true;
    }

    public String getPosId() {
        return getAdshonorData().getPosId();
    }

    /** The ad's format as the server gives it ("flash" for flash ads). */
    public String getFormat() {
        return getAdshonorData().toJson().optString("format");
    }

    public int getFlashMode() {
        return getAdshonorData().toJson().optInt("flash_mode");
    }

    /** Where the ad came from: its request. */
    public String getSource() {
        return getRequestId();
    }

    public String getCategory() {
        return getAdId();
    }

    public String getUnit() {
        return getAdshonorData().getCreativeId();
    }

    /** The ad's place in its answer. */
    public int getPosition() {
        return getAdshonorData().toJson().optInt("position");
    }

    public String getReportExtra() {
        return String.valueOf(getAdshonorData().getExtraData());
    }

    public boolean isVideo() {
        return isVideoAd();
    }

    public AdItem.CreativeData getVideoInfo() {
        return getAdshonorData().getCreativeData();
    }

    public AdItem.DetailInfo getDetailInfo() {
        return getAdshonorData().getDetailInfo();
    }

    private AdContentType contentType() {
        return isVideoAd() ? AdContentType.VIDEO : AdContentType.NORMAL;
    }

    public String getAdId() {
        return getAdshonorData().getAdId();
    }

    public int getCreativeType() {
        return getAdshonorData().getCreativeData().getType();
    }

    public boolean isVideoAd() {
        return getAdshonorData().getCreativeData().isVideo();
    }

    public CharSequence getButtonText() {
        return getAdshonorData().getCreativeData().getButtonText();
    }

    public String getVideoUrl() {
        return getAdshonorData().getCreativeData().getVideoUrl();
    }

    public String getPosterUrl() {
        return getAdshonorData().getCreativeData().getPosterUrl();
    }

    public String getImageUrl() {
        return getAdshonorData().getCreativeData().getImageUrl();
    }

    public int getImageWidth() {
        return getAdshonorData().getCreativeData().getImageWidth();
    }

    public int getImageHeight() {
        return getAdshonorData().getCreativeData().getImageHeight();
    }

    public int getAnimationStyle() {
        return getAdshonorData().getCreativeData().getAnimationStyle();
    }

    public List<String> getAnimationImages() {
        return getAdshonorData().getCreativeData().getAnimationImages();
    }

    /** Counts the show, for the ranking's show counts, and fires the impression tracking urls. */
    public void reportShown() {
        AdshonorStore.recordShow(Registry.getContext(), getAdId(), getAdshonorData().getCreativeId());
        TrackReporter.reportUrls(getAdshonorData().getImpressionTrackUrls(), contentType(), getTrackParams());
    }

    /** Taps on the view are taps on the ad, when the view is in an activity. */
    public void registerView(View view) {
        if (view.getContext() instanceof Activity) {
            view.setOnClickListener(v -> handleClick((Activity) view.getContext()));
        }
    }

    /** A tap on the ad's card: the ad's actions run. */
    public void handleClick(Activity activity) {
        clickHandler.clickCard(activity, null);
    }

    /** A tap on one of the ad's parts (subType, item): the ad's actions run. */
    public void handleActionClick(Activity activity, String subType, int itemClickType) {
        clickHandler.clickAt(activity, null, subType, itemClickType);
    }

    public String getCreativeId() {
        return getAdshonorData().getCreativeId();
    }

    /** The video's length in seconds. */
    public long getVideoDuration() {
        return getAdshonorData().getCreativeData().getVideoDuration();
    }

    public boolean canPlay() {
        return isVideoAd() && !android.text.TextUtils.isEmpty(getVideoUrl());
    }

    public boolean supportAutoPlay() {
        return getAdshonorData().toJson().optBoolean("auto_play");
    }

    /** The key its play position and milestones are kept under (the views' and MediaView's one key). */
    public String getVideoKey() {
        return getAdId();
    }

    public String getCoverImageUrl() {
        return getPosterUrl();
    }

    /** A video ad keeps its play position when its view is hidden. */
    public boolean supportsProgressRestore() {
        return isVideoAd();
    }

    public boolean needPauseOnHide() {
        return supportsProgressRestore();
    }

    /** The video's steps: reported to stats, and their tracking urls fired where the ad has some. */
    private void track(String step, Object value, List<String> urls) {
        AdStatsReporter.reportVideoEvent(getRequestId(), getPlacementId(), String.valueOf(getCreativeType()), step,
                String.valueOf(value), getAdshonorData());
        if (urls != null) {
            TrackReporter.reportUrls(urls, contentType(), getTrackParams());
        }
    }

    public void trackStart() {
        track("start", "", getAdshonorData().getVideoTrackingUrls().getStartUrls());
    }

    public void trackPlay(int position) {
        track("play", position, null);
    }

    public void trackProgress(int position) {
        track("progress", position, null);
    }

    public void trackQuarter(int position) {
        track("quarter", position, getAdshonorData().getVideoTrackingUrls().getFirstQuartileUrls());
    }

    public void trackHalf(int position) {
        track("half", position, getAdshonorData().getVideoTrackingUrls().getMidpointUrls());
    }

    public void trackThreeQuarter(int position) {
        track("threequarter", position, getAdshonorData().getVideoTrackingUrls().getThirdQuartileUrls());
    }

    public void trackComplete(int duration) {
        track("complete", duration, getAdshonorData().getVideoTrackingUrls().getCompleteUrls());
    }

    public void trackBuffering() {
        track("buffering", "", null);
    }

    public void trackBufferFinish() {
        track("buffer_finish", "", null);
    }

    public void trackPause() {
        track("pause", "", null);
    }

    public void trackUserPause() {
        track("user_pause", "", null);
    }

    public void trackUserResume() {
        track("user_resume", "", getAdshonorData().getVideoTrackingUrls().getResumeUrls());
    }

    public void onVolumeChanged(float volume) {
        track("volume", volume, null);
    }

    // The old play view's names for the same steps.
    public int getFormatId() {
        return getCreativeType();
    }

    public void statsStart() {
        trackStart();
    }

    public void statsPlay(int position) {
        trackPlay(position);
    }

    public void statsProgress(int position) {
        trackProgress(position);
    }

    public void statsQuarter(int position) {
        trackQuarter(position);
    }

    public void statsHalf(int position) {
        trackHalf(position);
    }

    public void statsThreeQuarter(int position) {
        trackThreeQuarter(position);
    }

    public void statsComplete(int duration) {
        trackComplete(duration);
    }

    public void statsBuffering() {
        trackBuffering();
    }

    public void statsBufferFinish() {
        trackBufferFinish();
    }

    public void statsPause() {
        trackPause();
    }

    public void notifyPause() {
        trackUserPause();
    }

    public void notifyStop() {
        track("stop", "", null);
    }

    public void setVolume(float volume) {
        onVolumeChanged(volume);
    }
}
