package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnero.ads.common.utils.SizeFormatter;

/** A video's cover: the poster image and the time left; a tap asks to play. */
public class VideoCoverView extends FrameLayout {
    public interface OnClickCallback {
        void onPlayClick();

        void onCoverClick();
    }

    private final ImageView coverView;
    private final TextView durationView;
    private OnClickCallback callback;

    public VideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        durationView = new TextView(context);
        addView(durationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setOnClickListener(v -> {
            if (callback != null) {
                callback.onPlayClick();
            }
        });
    }

    public void setOnClickCallback(OnClickCallback callback) {
        this.callback = callback;
    }

    /** The video's length in seconds. */
    public void setDate(long durationSec) {
        setDurationText(durationSec * 1000);
    }

    /** The time left in ms. */
    public void setDurationText(long durationMs) {
        durationView.setText(SizeFormatter.formatDuration(durationMs));
    }

    public ImageView getCoverView() {
        return coverView;
    }
}
