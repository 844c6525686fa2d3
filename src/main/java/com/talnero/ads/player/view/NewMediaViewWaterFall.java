/*
 * Restyles the base new media view for super video creatives after an ad is bound. It turns off
 * the play and loading animations, gives the seek bar the feed progress drawable, and gives the
 * sound button a feed sound selector, 4dp top and right margins and a transparent background.
 * Other creative types keep the base look.
 */
package com.talnero.ads.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talnero.ads.common.utils.DensityUtils;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.buildinfo.R;

public class NewMediaViewWaterFall extends NewMediaView {


    public NewMediaViewWaterFall(Context context) {
        super(context);
    }

    public NewMediaViewWaterFall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewMediaViewWaterFall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNativeAd(NativeAd2 ad) {
        // The base class handles the ad first, so these changes apply on top of its setup; ad must
        // be non-null because its creative type is read.
        super.setNativeAd(ad);
        if (isSuperVideoType(ad.getCreativeType())) {
            playAnimView.disableAnimation();//关闭动画效果
            loadingAnimView.disableAnimation();
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.adshonor_feed_video_player_progress));
            if (soundButton != null) {
                // The sound button is given the sound selector drawable and moved 4dp from the top and
                // right. The cast requires a FrameLayout parent.
                soundButton.setImageDrawable(getResources().getDrawable(R.drawable.adshonor_feed_sound_selector));
                FrameLayout.LayoutParams soundLp = (FrameLayout.LayoutParams) soundButton.getLayoutParams();
                soundLp.setMargins(0, DensityUtils.dpToPx(4f), DensityUtils.dpToPx(4f), 0);
                soundButton.setLayoutParams(soundLp);

                // The background drawable is cleared before the transparent color is set, so no
                // earlier background shows behind the selector.
                soundButton.setBackground(null);
                soundButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        }
    }



}
