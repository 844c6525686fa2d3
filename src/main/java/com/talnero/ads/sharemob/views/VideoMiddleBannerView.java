/*
 * Shows an ad banner that inflates a layout with an image, title, subtitle and progress button,
 * then fills those children through chainable setters that each return this. A null or empty
 * argument leaves the matching child as it was, except the button text, which falls back to a
 * string resource. Every constructor runs initView first, so the child references exist before any
 * setter runs. bindAdView hands the whole banner to the native ad for registration.
 */
package com.talnero.ads.sharemob.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.common.settings.Logger2;
import com.talnero.buildinfo.R;

public class VideoMiddleBannerView extends FrameLayout {

    private Context context;
    private TextProgress progressButton;
    private ImageView bannerImage;
    private TextView titleView;
    private TextView subTitleView;

    public VideoMiddleBannerView(Context context) {
        super(context);
        initView(context);
    }

    public VideoMiddleBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoMiddleBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Keeps the context because setImageUrl passes it to the image loader. The children are looked
     * up only after inflating into this view. Any id missing from the layout leaves its field
     * null, which is why each setter checks for null.
     */
    private void initView(Context context) {
        Logger2.debug("Ad.VideoMiddleBannerView", "VideoMiddleBannerView init ");
        this.context = context;
        View.inflate(context, R.layout.adshonor_video_middle_page_banner_view, this);
        bannerImage = (ImageView) findViewById(R.id.iv_banner_img);
        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        progressButton = (TextProgress) findViewById(R.id.btn_progress);
    }

    public VideoMiddleBannerView setImageUrl(String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            if (bannerImage != null) {
                AdImageLoader.loadImage(context, imageUrl, bannerImage);
                // Visibility changes only when a usable URL arrives, so otherwise the layout's own
                // visibility for the image stays in place.
                bannerImage.setVisibility(VISIBLE);

            }
        }

        return this;
    }

    public VideoMiddleBannerView setSubTitle(String subTitle) {
        if (subTitle != null && !subTitle.isEmpty()) {
            if (subTitleView != null) {

                subTitleView.setText(subTitle);
                subTitleView.setVisibility(VISIBLE);

            }
        }

        return this;
    }


    public VideoMiddleBannerView setTitle(String title) {
        if (title != null && !title.isEmpty()) {
            if (titleView != null) {
                titleView.setText(title);
                titleView.setVisibility(VISIBLE);
            }
        }

        return this;
    }

    public VideoMiddleBannerView setButtonText(String btnText) {
        // Fall back to the default "see more" label when no text is given
        if (TextUtils.isEmpty(btnText)) {
            btnText = getResources().getString(R.string.adshonor_btn_see_more);

        }

        // Also covers a fallback resource string that is empty, in which case the button keeps its
        // current text.
        if (btnText != null && !btnText.isEmpty()) {
            if (progressButton != null) {
                progressButton.setText(btnText);
            }
        }

        return this;
    }


    public VideoMiddleBannerView setClickListener(OnClickListener listener) {
        // A null listener is ignored, so any listener set earlier stays attached.
        if (listener != null) {

            this.setOnClickListener(listener);

        }
        return this;
    }

    public VideoMiddleBannerView bindAdView(NativeAd2 nativeAd) {
        if (nativeAd != null) {
            nativeAd.registerView(this);
        }
        return this;
    }

}
