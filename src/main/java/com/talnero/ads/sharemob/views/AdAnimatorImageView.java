/*
 * Shows two ad images stacked in one frame and cross-fades, slides or circularly reveals one over
 * the other as the caller drives a progress value. initViews inflates a layout holding two reveal
 * containers and two images, with the bottom image hidden. loadImages starts both downloads and
 * records success in two flags, and applyProgress ignores calls until both flags are true.
 * setStyle picks which effect applyProgress runs, and the reveal effect keeps a direction flag
 * across calls.
 */
package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.common.settings.Logger2;
import com.talnero.res.R;

import java.util.List;

public class AdAnimatorImageView extends FrameLayout {
    public static final int STYLE_ALPHA = 1;
    public static final int STYLE_SLIDE = 2;
    public static final int STYLE_REVEAL = 3;
    /**
     * Values other than the three style constants match no switch case, so applyProgress then
     * changes nothing.
     */
    private int style = STYLE_ALPHA;

    private AdRevealView topReveal;
    private AdRevealView bottomReveal;
    private Context context;

    private ImageView topImage;
    private ImageView bottomImage;
    /**
     * Becomes true once a reveal reaches progress 1, so later calls shrink the top circle instead
     * of growing the bottom one; progress 0 resets it.
     */
    private boolean revealing = false;
    private boolean topLoaded = false;
    private boolean bottomLoaded = false;

    public AdAnimatorImageView(@NonNull Context context) {
        super(context, null);
        this.context = context;
        initViews();
    }

    public AdAnimatorImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        initViews();
    }

    public AdAnimatorImageView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.adshonor_reveal_imageview_content, this);
        topReveal = findViewById(R.id.ad_reveal_top);
        bottomReveal = findViewById(R.id.ad_reveal_buttom);
        topImage = findViewById(R.id.ad_image_top);
        bottomImage = findViewById(R.id.ad_image_buttom);
        bottomImage.setVisibility(View.GONE);
    }


    /**
     * Needs at least two URLs: the first goes to the top image and the second to the bottom. The
     * bottom image is shown once the top load finishes, whether or not that load succeeded.
     */
    public void loadImages(List<String> urls) {
        AdImageLoader.loadImage(getContext(), urls.get(0), topImage,
                R.color.adsnonor_feed_photo_default_color, (success) -> {
            if (success) {
                Logger2.debug("ShareAd.AdAnimatorImageView", "topImage load success");
                topLoaded = true;
                bottomImage.setVisibility(View.VISIBLE);
            } else {
                Logger2.debug("ShareAd.AdAnimatorImageView", "topImage load failed");
                topLoaded = false;
                bottomImage.setVisibility(View.VISIBLE);
                topImage.setVisibility(View.GONE);
            }
        });
        AdImageLoader.loadImage(getContext(), urls.get(1), bottomImage, (success) -> {
            bottomLoaded = success;
        });
    }

    public void setStyle(int style) {
        this.style = style;
        if (style == STYLE_SLIDE) {
            bottomReveal.setTranslationY(-bottomReveal.getHeight());
        }
    }

    public void applyProgress(float progress) {
        if (!areImagesLoaded()) return;
        switch (style) {
        case STYLE_ALPHA:
            topReveal.setAlpha(1 - progress);
            break;
        case STYLE_SLIDE:
            bottomReveal.bringToFront();
            // Moves the bottom layer from one full height down to zero; with height 400 and
            // progress 0.25 it sits at 300.
            bottomReveal.setTranslationY((int) (bottomReveal.getHeight() * (1 - progress)));
            break;
        case STYLE_REVEAL:
            if (revealing) {
                topReveal.bringToFront();
                // AdRevealView keeps this center fixed and scales the radius from 0 up to the full
                // width, so width 400 and progress 0.25 give radius 0.75 * 400 = 300.
                topReveal.setupCircle(bottomReveal.getWidth() / 4, bottomReveal.getHeight() / 4, 0,
                        bottomReveal.getWidth());
                topReveal.applyProgress(1 - progress);
            } else {
                bottomReveal.bringToFront();
                bottomReveal.setupCircle(topReveal.getWidth() - topReveal.getWidth() / 4,
                        topReveal.getHeight() - topReveal.getHeight() / 4, 0, topReveal.getWidth());
                bottomReveal.applyProgress(progress);
            }
            // The direction flips only on these exact end values, so an animation must land on 1.0
            // or 0 for the next pass to switch circles.
            if (progress == 1.0f) {
                revealing = true;
            }
            if (progress == 0f) {
                revealing = false;
            }
            break;
        }
    }

    private boolean areImagesLoaded() {
        return topLoaded && bottomLoaded;
    }

}
