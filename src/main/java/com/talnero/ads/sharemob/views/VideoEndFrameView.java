package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.buildinfo.R;

/**
 * The card a video ad shows when it ends: the ad's image behind the replay buttons its layout
 * puts in it (iv_replay, iv_land_replay).
 */
public class VideoEndFrameView extends FrameLayout {
    private final ImageView imageView;
    private boolean replayWaterFall;

    public VideoEndFrameView(Context context) {
        this(context, null);
    }

    public VideoEndFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the ad's image, whichever portal showed the ad and however it started. */
    public void bind(NativeAd2 ad, String portal, boolean autoPlay) {
        AdImageLoader.loadImage(getContext(), ad.getImageUrl(), imageView);
    }

    public void bindAd(NativeAd2 ad, String portal, boolean mute) {
        bind(ad, portal, mute);
    }

    /** The waterfall style puts the replay button at the top end corner. */
    public void setReplayWaterFall(boolean waterFall) {
        replayWaterFall = waterFall;
    }

    public void setReplayLayout(int width, int margin, int height, int textSizeSp) {
        View replay = findViewById(R.id.iv_replay);
        if (replay == null) {
            return;
        }
        LayoutParams params = new LayoutParams(width, height,
                replayWaterFall ? Gravity.TOP | Gravity.END : Gravity.CENTER);
        params.setMargins(margin, margin, margin, margin);
        replay.setLayoutParams(params);
        if (replay instanceof TextView) {
            ((TextView) replay).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
    }
}
