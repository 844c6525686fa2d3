/*
 * Shows an ad's media inside a frame layout as one of three things, picked by the ad's creative
 * type: a scroll-driven animated image, a tall image that slides as the host scrolls, or a video
 * with a cover and a player view built on demand. bindAd builds the content, and the host scroll
 * code feeds updateAnimatorProgress or updateImageTranslation. Video playback is routed through
 * the shared AdPlayProgressManager: play requests pass this view in as a PlayStateListener, and
 * startPlay and stopPlay are its callbacks. Window focus and attach/detach events pause, resume,
 * auto-play or reset the player, guided by flags that track end-frame mode, focus pauses and
 * whether the player is stopped.
 */
package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.os.Build;
import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.common.utils.DensityUtils;
import com.talnero.ads.common.utils.ViewUtils;
import com.talnero.ads.config.ScreenInfo;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.player.AdPlayerListener;
import com.talnero.ads.player.PlayerConfig;
import com.talnero.ads.sharemob.AdConfig;
import com.talnero.ads.sharemob.AdPlayProgressManager;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.buildinfo.R;

public class MediaView extends FrameLayout implements AdPlayProgressManager.PlayStateListener {
    private static final String TAG = "Ad.Video.MediaView";
    private AdAnimatorImageView mAnimatorImageView;
    private int mCoverHeight;
    private ImageView mImageView;
    private int mImageViewHeight;
    private MediaStatusCallback mMediaStatusCallback;
    private NativeAd2 mNativeAd;
    private VideoCoverView mCoverView;
    private FrameLayout mSuperVideoLayout;
    private boolean mUserClicked;
    private AdPlayerListener.EventListener mVideoEventCallback;
    /**
     * Wraps the caller's event listener. Type 1, the one logged as playing, also hides the cover
     * before the event is passed on, so the cover stays up until playback actually starts.
     */
    private AdPlayerListener.EventListener mVideoEventListener = new AdPlayerListener.EventListener() {
        @Override
        public void onEventChanged(int eventType) {
            if (eventType == 1) {
                Logger2.d(TAG, "onEventPlaying");
                if (mCoverView != null) {
                    mCoverView.setVisibility(GONE);
                }
            }
            if (mVideoEventCallback != null) {
                mVideoEventCallback.onEventChanged(eventType);
            }
        }
    };
    private BaseVideoPlayView mVideoPlayView;
    public static interface MediaStatusCallback {
        public void onPlayStart();
    }

    public MediaView(Context context) {
        super(context);
        init(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * When false, onWindowFocusChanged ignores focus changes entirely; showEndFrame turns it back
     * on.
     */
    private boolean mCheckWindowFocus = true;

    private void init(Context context) {
        // Lets children draw outside this layout's bounds, which matters when the image branch
        // shifts its image with a vertical offset or translation.
        setClipChildren(false);

        View.inflate(context, R.layout.adshonor_media_view, this);
        mSuperVideoLayout = (FrameLayout) findViewById(R.id.super_video_layout);
        mCoverView = (VideoCoverView) findViewById(R.id.cover_image);
        // The cover's enabled flag decides its visibility here and at every later play, pause or
        // reset, so disabling it keeps the cover hidden throughout.
        mCoverView.setVisibility(mCoverView.isEnabled() ? VISIBLE : GONE);
        mCoverView.setOnClickCallback(new VideoCoverView.OnClickCallback() { 
            @Override 
            public void onPlayClick() {
                // Marks playback as user-started; doStartPlay passes this flag to startPlay, and
                // resetPlayer clears it.
                mUserClicked = true;
                AdPlayProgressManager.getInstance().requestPlay(MediaView.this);
            }

            @Override 
            public void onCoverClick() {

            }
        }); 
    }
        
    public void bindAd(NativeAd2 ad, int width) {
        mNativeAd = ad;
  	    int type = ad.getCreativeType();
        // The animator and image branches both clear all children, including the inflated video
        // layout, so a later video bind has to rebuild it.
        if (isAnimatorType(type)) {
            removeAllViews();
            mAnimatorImageView = new AdAnimatorImageView(getContext());
            mAnimatorImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mAnimatorImageView.setStyle(ad.getAnimationStyle());
            mAnimatorImageView.loadImages(mNativeAd.getAnimationImages());
            mAnimatorImageView.applyProgress(0f);
            addView(mAnimatorImageView);
        } else if (isImageType(type)) {
            removeAllViews();
            mImageView = new ImageView(getContext());
            ScreenInfo si = ScreenInfo.getInstance(getContext());
            if (width == -1) {
                width =  si.screenWidth - getPaddingLeft() - getPaddingRight();
            }
            // Cover height assumes a 1.91:1 box, e.g. width 1080 gives 565 px.
            mCoverHeight = (int)(width / 1.91f);
            // Keeps the image's own aspect ratio, e.g. a 600x1200 image at width 1080 gives 2160
            // px; a zero image width would make this division meaningless.
            mImageViewHeight = (int) ((float) width * ad.getImageHeight() / ad.getImageWidth());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width
                    , mImageViewHeight);
            mImageView.setLayoutParams(layoutParams);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageView);
            // With those numbers the offset is 565 - 2160 = -1595, placing the image so its lower
            // 565 px line up with the cover box.
            int topMargin = mCoverHeight - mImageViewHeight;
            ViewUtils.setVerticalOffset(mImageView, topMargin);
            AdImageLoader.loadImage(getContext(), mNativeAd.getImageUrl(), mImageView);
        } else if (isFeedType(type)){ // Standard Feed Ad
            // If an earlier animator or image bind removed the inflated layout, the lookup no
            // longer returns the stored layout, so the layout is inflated again while the cover's
            // enabled flag carries over.
            if (findViewById(R.id.super_video_layout) != mSuperVideoLayout) {
                boolean coverEnabled = mCoverView.isEnabled();
                removeAllViews();
                init(getContext());
                mCoverView.setEnabled(coverEnabled);
            }
            mSuperVideoLayout.setVisibility(VISIBLE);
            mCoverView.setVisibility(mCoverView.isEnabled()? VISIBLE : GONE);
            mCoverView.setDate(mNativeAd.getVideoDuration());
            AdImageLoader.loadImage(getContext(), ad.getImageUrl(), mCoverView.getCoverView(), R.color.adsnonor_feed_photo_default_color, null);
        }
    }

    public void setNativeAd(NativeAd2 ad) {
        // -1 makes the image branch fall back to screen width minus this view's horizontal
        // padding.
        bindAd(ad, -1);
    }

    public void setOnVideoEventChangedCallback(AdPlayerListener.EventListener callback) {
        mVideoEventCallback = callback;
    }

    public void setMediaStatusCallback(MediaStatusCallback callback) {
        mMediaStatusCallback = callback;
    }

    /**
     * Maps the host's scroll distance to an animation progress clamped to [0, 1]. With top at or
     * below 1 the full maxDistance is used, e.g. max 300 and distance 150 give 0.5; otherwise the
     * range is shortened by 30 dp, so the animation completes sooner.
     */
    public void updateAnimatorProgress(float maxDistance, float distance, int top) {
        if (mAnimatorImageView == null) {
            return;
        }
        float progress;
        if (top <= 1) {
            progress = Math.min((maxDistance - distance) / maxDistance, 1f);
        } else {
            progress = Math.min((maxDistance - distance) / (maxDistance - DensityUtils.dpToPx(30f)), 1f);
        }
        mAnimatorImageView.applyProgress(Math.max(progress, 0f));
    }

    /**
     * Slides the image by maxDistance - distance, clamped between 0 and the image height minus the
     * cover height, so it never moves past its top or bottom edge. Example: max 500, distance 200
     * gives 300 if that is within range.
     */
    public void updateImageTranslation(float maxDistance, float distance) {
        if (mImageView == null) {
            return;
        }
        float value = maxDistance - distance;
        if (value < 0) {
            mImageView.setTranslationY(0f);
        } else if (value > mImageView.getHeight() - mCoverHeight) {
            mImageView.setTranslationY(mImageView.getHeight() - mCoverHeight);
        } else {
            mImageView.setTranslationY(value);
        }
    }

    public ImageView getCoverView() {
        return mCoverView.getCoverView();
    }

    public void resetVideo() {
        if (mVideoPlayView != null) {
            mVideoPlayView.reset();
        }
    }

    public void setMuteState(boolean mute) {
        if (mVideoPlayView != null) {
            mVideoPlayView.setMuteState(mute);
        }
    }

    public void setCoverViewEnble(boolean enble){
        if(mCoverView!=null){
            mCoverView.setEnabled(enble);
        }
    }

    /**
     * Builds a fresh player every time. The old one is released only if resetPlayer has not
     * already released it, which mIsStoped tracks, and is then removed from the layout.
     */
    private void doStartPlay() {
        mCoverView.setVisibility(mCoverView.isEnabled() ? VISIBLE : GONE);
        if (!mIsStoped) {
            mVideoPlayView.release();
        }

        if (null != mVideoPlayView) {
            mSuperVideoLayout.removeView(mVideoPlayView);
            mVideoPlayView = null;
        }

        mIsStoped = false;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // A config flag chooses which of the two player classes to create.
        if(AdConfig.isNewCompleteViewEnabled()){
            mVideoPlayView = new VideoPlayCompleteNewView(getContext());
        }else{
            mVideoPlayView = new VideoPlayCompleteView(getContext());
        }
        mVideoPlayView.setPortal(mPortal);
        mVideoPlayView.setOnVideoEventChangedCallback(mVideoEventListener);
        // Index 0 puts the player beneath the layout's other children, such as the cover.
        mSuperVideoLayout.addView(mVideoPlayView,0,layoutParams);

        mVideoPlayView.setNativeAd(mNativeAd);
        // A duration already stored in the manager for this ad wins; otherwise the ad's own
        // duration is scaled by 1000, e.g. 15 becomes 15000.
        if(AdPlayProgressManager.getInstance().getDuration(mNativeAd.getAdId())!=0){
            mVideoPlayView.setDuration(AdPlayProgressManager.getInstance().getDuration(mNativeAd.getAdId()));
        }else{
            mVideoPlayView.setDuration((int)mNativeAd.getVideoDuration()*1000);
        }
        mVideoPlayView.setCoverImg(mCoverView.getCoverView());
        if (mMediaStatusCallback != null) {
            mMediaStatusCallback.onPlayStart();
        }

        String url = PlayerConfig.getVideoUrl(mNativeAd.getAdshonorData());
        // With URL selection enabled and a config URL present, that URL is used unless the view is
        // in end-frame mode and it matches the secondary URL, in which case the ad's own URL is
        // used. In every other case the ad's own URL is used.
        if (AdConfig.isVideoUrlSelectEnabled() && url != null) {
            if (mClickPlayedEnd && url.equals(PlayerConfig.getSecondaryVideoUrl(mNativeAd.getAdshonorData()))) {
                url = mNativeAd.getVideoUrl();
            }
        }else{
            url = mNativeAd.getVideoUrl();
        }

        Logger2.d(TAG, "doStartPlay url : " + url);

        mVideoPlayView.startPlay(url, mUserClicked);
    }

    public void stopAndReset(){
      resetPlayer(true);
    }

    /**
     * Stops and releases the player but keeps it attached, so doStartPlay can detach it later. The
     * cover shows the time left, duration minus the manager's stored position, and the player's
     * duration is saved in the manager if none is stored yet. The cover is refreshed even when
     * there is no player.
     */
    public void resetPlayer(boolean isReset) {
        mUserClicked = false;
        mCoverView.setVisibility(mCoverView.isEnabled() ? VISIBLE : GONE);
        if (mVideoPlayView == null) {
            return;
        }
        mVideoPlayView.stopPlay();
        mPausedByFocus = false;
        if(mNativeAd!=null){
            mCoverView.setDurationText(mVideoPlayView.getDuration() - AdPlayProgressManager.getInstance().getPlayPosition(mNativeAd.getAdId()));
            if(AdPlayProgressManager.getInstance().getDuration(mNativeAd.getAdId())==0){
                AdPlayProgressManager.getInstance().setDuration(mNativeAd.getAdId(),mVideoPlayView.getDuration());
            }
        }
        mVideoPlayView.release();
        mIsStoped = true;
    }

    private View mClickView = null;

    public void setClickView(View v){
        mClickView = v;
    }

    /**
     * Falls back from the live player's duration to the ad's duration times 1000, then to 0 when
     * neither exists.
     */
    public long getDuration(){
        if(mVideoPlayView!=null){
            return mVideoPlayView.getDuration();
        }
        if(mNativeAd!=null){
            return mNativeAd.getVideoDuration() * 1000L;
        }
        return 0;
    }

    /**
     * Needs an existing player and a player layout with an img_sound view. It switches to
     * end-frame mode: fill scaling, muted, the player's controls hidden, and the cover disabled so
     * later resets keep it hidden. The optional click view is moved into the player's first child
     * at index 1, and the sound button is moved to the bottom-right corner.
     */
    public void showEndFrame(boolean visible) {
        mClickPlayedEnd = true;
        setCheckWindowFocus(true);
        mCoverView.setEnabled(false);
        mVideoPlayView.setScaleMode(VideoPlayCompleteView.SCALE_MODE_FILL);
        mVideoPlayView.reset();
        mVideoPlayView.hideStartButton();
        mVideoPlayView.hideProgressBar();
        mVideoPlayView.hideDurationView();
        mVideoPlayView.hideCompleteLayout();
        mVideoPlayView.setShowMute(visible);
        mVideoPlayView.setMuteState(true);
        if(mClickView!=null){
            if(mClickView.getParent() instanceof ViewGroup){
                ((ViewGroup)mClickView.getParent()).removeView(mClickView);
            }
            if(mVideoPlayView.getChildAt(0) instanceof ViewGroup){
                ((ViewGroup)mVideoPlayView.getChildAt(0)).addView(mClickView,1,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        ViewGroup.LayoutParams layoutParams =mVideoPlayView.findViewById(R.id.img_sound).getLayoutParams();
        if(layoutParams instanceof FrameLayout.LayoutParams){
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams)layoutParams;
            layoutParams1.gravity = Gravity.BOTTOM|Gravity.RIGHT;
            int margin = getResources().getDimensionPixelSize(R.dimen.common_dimens_6dp);
            layoutParams1.setMargins(margin,margin,margin,margin);
            mVideoPlayView.findViewById(R.id.img_sound).setLayoutParams(layoutParams);
        }

    }

    /**
     * Set only by showEndFrame. It is used in URL selection, pause handling and the argument
     * passed to resetPlayer.
     */
    private boolean mClickPlayedEnd = false;
    private boolean mAttachedToWidow = false;
    private String mPortal = "card";
    /**
     * Runs only for a video ad that can play. It requests play when the ad supports auto-play or
     * the portal is "middle", and clears the focus-pause flag.
     */
    public void autoPlayIfNeeded() {
        if (mNativeAd == null 
            || !mNativeAd.isVideoAd() || !mNativeAd.canPlay()) {
            return;
        }

        Logger2.d(TAG, "mNativeAd.supportAutoPlay() = " + mNativeAd.supportAutoPlay());
        if (mNativeAd.supportAutoPlay() || "middle".equals(mPortal)) {
                mUserClicked = true;
                AdPlayProgressManager.getInstance().requestPlay(this);
                mPausedByFocus = false;
        }
    }

    public void setPortal(String portal) {
        mPortal = portal;
    }
    
    public boolean isVideoReady() {
        return mVideoPlayView != null && mVideoPlayView.isPrepared();
    }

    public boolean isPlayingVideo() {
        // Reports the player's completed state, not whether playback is running.
        return mVideoPlayView != null && mVideoPlayView.isCompleted();
    }

    public void setCheckWindowFocus(boolean isCheckWindowFocus) {
        mCheckWindowFocus = isCheckWindowFocus;
    }
    /**
     * True when no player has been started or after resetPlayer released it; doStartPlay clears
     * it.
     */
    private boolean mIsStoped = true;

    public boolean isStopped(){
        return mIsStoped;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Logger2.d(TAG, "onWindowFocusChanged : " + hasWindowFocus + "  : " + hashCode());  
        // Order matters: while the end frame is showing, focus changes neither resume nor reset.
        // On regaining focus, a focus-paused, unfinished video resumes, otherwise auto-play is
        // tried. On losing focus, an unfinished video pauses, otherwise the player is reset.
        if (!mCheckWindowFocus) {
            return;
        }
        if(mVideoPlayView!=null && mVideoPlayView.isShowEndFrame()){
            Logger2.d(TAG, "onWindowFocusChanged isShowEndFrame not resume play");
            return;
        }
        if (hasWindowFocus) {
            if (mPausedByFocus && mVideoPlayView!=null && !mVideoPlayView.isCompleted()) {
                resumePlay();
            } else {
                autoPlayIfNeeded();
            }
        } else {
            if(mVideoPlayView!=null && !mVideoPlayView.isCompleted()){
                pausePlay();
            }else{
                resetPlayer(!mClickPlayedEnd);
            }
        }
    }

    public void setSupportOptForWindowChange(boolean support) {
        mSupportOptForWindowChange = support;
    }

    public boolean getAttachToWidow() {
        return mAttachedToWidow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWidow = true;
        Logger2.d(TAG, "onAttachedToWindow  : " + hashCode() + "  mSupportOptForWindowChange = " + mSupportOptForWindowChange);
        // Attach and detach handling can be switched off through setSupportOptForWindowChange.
        // When it is on, attaching tries auto-play and detaching stops and resets the player.
        if (!mSupportOptForWindowChange) {
            return;
        }
            autoPlayIfNeeded();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachedToWidow = false;
        Logger2.d(TAG, "onDetachedFromWindow : " + hashCode() + "  mSupportOptForWindowChange = " + mSupportOptForWindowChange);
        if (!mSupportOptForWindowChange) {
            return;
        }
        stopAndReset();
   }

    @Override
    public void startPlay() {
        // Without a bound ad there is nothing to play, so the callback does nothing.
        if (mNativeAd == null) {
            return;
        }
        Logger2.d(TAG, "startPlay : " + hashCode()); 
        doStartPlay();
    }

    @Override
    public void stopPlay() {
        Logger2.d(TAG, "stopPlay : " + hashCode());
        resetPlayer(!mClickPlayedEnd);
    }

    private boolean mSupportOptForWindowChange = true;
    /**
     * Set when a pause keeps the player alive, so the next focus gain resumes rather than
     * restarts; resetting, auto-play and resuming clear it.
     */
    private boolean mPausedByFocus = false;

    public void pausePlay() {
        if (mVideoPlayView == null || mVideoPlayView.isCompleted()) {
            return;
        }
        Logger2.d(TAG, "pausePlay");
        if (!mClickPlayedEnd) {
            mCoverView.setVisibility(mCoverView.isEnabled() ? VISIBLE : GONE);
            // Shows the remaining time on the cover, e.g. 15000 - 4000 = 11000 when the manager
            // holds position 4000.
            mCoverView.setDurationText(mVideoPlayView.getDuration() - AdPlayProgressManager.getInstance().getPlayPosition(mNativeAd.getAdId()));
        }
        // On API level 23 and below, a normal video losing focus is fully stopped and reset, so
        // focus later triggers auto-play. In end-frame mode it is only paused. Newer levels always
        // pause.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (mClickPlayedEnd) {
                mVideoPlayView.pause();
                mPausedByFocus = true;
            } else {
                stopAndReset();
            }
        } else {
            mVideoPlayView.pause();
            mPausedByFocus = true;
        }
    }

    public void resumePlay() {
        // Without a live, unfinished player there is nothing to resume, so auto-play is tried
        // instead.
        if(mVideoPlayView == null|| mVideoPlayView.isCompleted()){
            autoPlayIfNeeded();
            return;
        }
        Logger2.d(TAG, "resumePlay");
        mVideoPlayView.resume();
        mPausedByFocus = false;
    }

    public boolean isPausedByFocus() {
        return mPausedByFocus;
    }

    /**
     * Creative type codes are matched exactly as listed here; any type not in these three sets
     * leaves bindAd doing nothing beyond storing the ad.
     */
    private boolean isAnimatorType(int type) {
        return type == 8 || type == 13;
    }

    private boolean isImageType(int type) {
        return type == 9;
    }

    private boolean isFeedType(int type) {
        return type == 4 || type == 7 || type == 12 || type == 22;
    }
}
