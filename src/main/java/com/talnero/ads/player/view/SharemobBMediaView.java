/*
 * Replaces the base media content with either a scroll-driven frame animation or an image sliding
 * inside a 1.91:1 window, chosen by creative type. bindAd must run first: it binds the ad, removes
 * the existing children and builds the animated view or the image view. The host then passes in
 * scroll positions. slideImage moves the image so it stays within the window, and
 * updateAnimatorProgress turns the remaining scroll distance into an animation progress clamped to
 * 0..1. For other creative types the child views are left as they were.
 */
package com.talnero.ads.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.common.utils.DensityUtils;
import com.talnero.ads.common.utils.ViewUtils;
import com.talnero.ads.config.ScreenInfo;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.views.AdAnimatorImageView;

public class SharemobBMediaView extends NewMediaView {

    private AdAnimatorImageView animatorImage;
    private ImageView imageView;
    /**
     * Height of the 1.91:1 visible window, set in bindAd; slideImage uses it to cap the
     * translation.
     */
    private int targetHeight = 0;

    private int imageHeight =0;
    public SharemobBMediaView(Context context) {
        super(context);
    }

    public SharemobBMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharemobBMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An adWidth of -1 means the screen width minus this view's left and right padding.
     */
    public void bindAd(NativeAd2 ad, int adWidth) {
        setNativeAd(ad);
        int adType = ad.getCreativeType();
        if (isAnimatedType(adType)) {
            removeAllViews();

            animatorImage = new AdAnimatorImageView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            animatorImage.setLayoutParams(layoutParams);
            animatorImage.setStyle(ad.getAnimationStyle());
            animatorImage.loadImages(ad.getAnimationImages());
            animatorImage.applyProgress(0);
            addView(animatorImage);
        } else if (isImageType(adType)) {
            removeAllViews();

            imageView = new ImageView(getContext());
            ScreenInfo screenInfo = ScreenInfo.getInstance(getContext());
            if(adWidth == -1) {
                adWidth = screenInfo.screenWidth - getPaddingLeft() - getPaddingRight();
            }
            // visible area keeps a 1.91:1 ratio
            targetHeight =(int) (adWidth / 1.91f);
            // Example: adWidth 1080 with a 1200x1200 source gives imageHeight 1080 and
            // targetHeight 565 (1080 / 1.91 = 565.4, truncated), so the vertical offset passed on
            // is 565 - 1080 = -515.
            imageHeight = (int) ((float) adWidth * ad.getImageHeight() / ad.getImageWidth());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    adWidth, imageHeight);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            int scrollY = targetHeight - imageHeight;
            ViewUtils.setVerticalOffset(imageView, scrollY);
            AdImageLoader.loadImage(getContext(), ad.getImageUrl(), imageView);
        }
    }

    public void slideImage(float curScrollY, float preScrollY) {
        if (imageView == null) {
            return;
        }
        float scrollDiff = curScrollY - preScrollY;
        // A negative difference pins the image at rest, and a difference beyond image height minus
        // window height clamps so the image cannot move further. Example: height 1080, window 565,
        // difference 700 gives a translation of 515.
        if(scrollDiff < 0) {
            imageView.setTranslationY(0);
        }else if(scrollDiff > imageView.getHeight() - targetHeight){
            imageView.setTranslationY(imageView.getHeight() - targetHeight);
        } else {
            imageView.setTranslationY(scrollDiff);
        }
    }

    public void updateAnimatorProgress(float scrollThreshold, float reduceScrollY, int animatorSize) {
        if (animatorImage == null) {
            return;
        }
        float progress;
        // With one frame or fewer, the whole threshold maps to 0..1. With more frames the
        // denominator is 30dp shorter, so progress reaches 1 sooner. Example: threshold 300 and
        // reduceScrollY 150 give 0.5 for one frame, or 150 / 210 ≈ 0.71 if 30dp is 90px.
        if(animatorSize <= 1){
            progress = Math.min((scrollThreshold - reduceScrollY) / scrollThreshold, 1f);
        } else {
            progress = Math.min((scrollThreshold - reduceScrollY) / (scrollThreshold -  DensityUtils.dpToPx(30f)), 1f);
        }
        // When reduceScrollY is above the threshold, progress goes negative and is raised to 0
        // here.
        animatorImage.applyProgress(Math.max(progress, 0));
    }

    private boolean isAnimatedType(int adType) {
        return adType == 8 ||
                adType == 13;
    }

    private boolean isImageType(int adType) {
        return adType == 9;
    }
}
