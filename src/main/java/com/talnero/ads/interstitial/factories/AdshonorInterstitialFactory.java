/*
 * Fills an interstitial activity's layout from a NativeAd2 that has Adshonor creative data. bindAd
 * looks up the views and sizes the foreground box from the creative's template version. It then
 * places a video or an image in that box, loads the background, fills the icon and texts, wires
 * the clicks, and reports and broadcasts the show event. The base class drives the close flow
 * through showCountdown, updateCountdown and bindClose, which switch between the countdown text
 * and the close button. bindAd has to run first, because the other methods use the views and the
 * ad it stores.
 */
package com.talnero.ads.interstitial.factories;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.ads.ad.BitmapLoader;
import com.talnero.ads.interstitial.broadcast.InterstitialBroadcasts;
import com.talnero.ads.player.view.BaseMediaView;
import com.talnero.ads.player.view.InterstitialMediaView;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.ShareAd;
import com.talnero.ads.sharemob.download.AdClickBinder;
import com.talnero.ads.sharemob.views.TextProgress;
import com.talnero.buildinfo.R;

public class AdshonorInterstitialFactory extends BaseInterstitialFactory {

    private FrameLayout foreground;
    private ImageView background;
    private ImageView icon;
    private TextView title;
    private TextView subTitle;
    private TextProgress button;

    private ImageView closeButton;
    private TextView countText;

    /**
     * Set by bindAd, and read later by clickListener at click time together with activity.
     */
    private NativeAd2 nativeAd;

    private Activity activity;

    @Override
    protected boolean bindAd(final Activity activity, ShareAd ad) {
        // Any other ad type returns false before any field is set.
        if (!(ad instanceof NativeAd2)) {
            return false;
        }
        this.activity = activity;
        nativeAd = (NativeAd2)ad;
        // Missing creative data also returns false, but by this point activity and nativeAd are
        // already stored.
        if(nativeAd.getAdshonorData() == null || nativeAd.getAdshonorData().getCreativeData() == null) {
            return false;
        }
        foreground = activity.findViewById(R.id.fl_foreground);
        background = activity.findViewById(R.id.iv_background);
        icon = activity.findViewById(R.id.iv_icon);
        title = activity.findViewById(R.id.tv_title);
        subTitle = activity.findViewById(R.id.tv_sub_title);
        closeButton = activity.findViewById(R.id.iv_close);
        countText = activity.findViewById(R.id.tv_count);
        button = activity.findViewById(R.id.tp_button);

        background.setDrawingCacheEnabled(true);

        // The template version is cut to an int. Version 173 maps to 660x346 and any other version
        // to 660x371. initSize scales that to the screen width, so at 1080 px wide, 173 gives
        // 1080x566 and other versions give 1080x607.
        initSize(activity, (int) nativeAd.getAdshonorData().getCreativeData().getTemplateVersion());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSize().x, getSize().y);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        foreground.setLayoutParams(params);
        // Both views start invisible and are revealed only from the image-load callback below.
        foreground.setVisibility(View.INVISIBLE);
        background.setVisibility(View.INVISIBLE);

        // A video ad gets a media view and uses its poster as the background. Any other ad uses
        // the creative image both in the foreground and as the background.
        if (nativeAd.isVideoAd()) {
            addMediaView(foreground, nativeAd, activity);
            AdImageLoader.loadImage(activity, nativeAd.getPosterUrl(), background, new AdImageLoader.ImageLoadListener() {
                @Override
                public void onLoaded(boolean isViewShowed) {
                    // If the image was displayed, the bitmap step is posted to run after layout,
                    // and the foreground appears together with the processed background. Otherwise
                    // only the foreground is shown and the background stays invisible.
                    if (isViewShowed) {
                        background.post(new Runnable() {
                            @Override
                            public void run() {
                                BitmapLoader.loadViewBitmap(background, new BitmapLoader.BitmapCallback() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {
                                        background.setImageBitmap(bitmap);
                                        background.setVisibility(View.VISIBLE);
                                        foreground.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                    }
                    else {
                        foreground.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        else {
            addImageView(foreground, nativeAd, activity);
            AdImageLoader.loadImage(activity, nativeAd.getAdshonorData().getCreativeData().getImageUrl(), background, new AdImageLoader.ImageLoadListener() {
                @Override
                public void onLoaded(boolean isViewShowed) {
                    // Same reveal order as the video branch, driven by the creative image instead
                    // of the poster.
                    if (isViewShowed) {
                        background.post(new Runnable() {
                            @Override
                            public void run() {
                                BitmapLoader.loadViewBitmap(background, new BitmapLoader.BitmapCallback() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {
                                        background.setImageBitmap(bitmap);
                                        background.setVisibility(View.VISIBLE);
                                        foreground.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                    }
                    else {
                        foreground.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The icon loads with no callback, so its loading never affects when the foreground
        // appears.
        AdImageLoader.loadImage(activity, nativeAd.getAdshonorData().getCreativeData().getIconUrl(), icon);

        title.setText(nativeAd.getAdshonorData().getCreativeData().getTitle());
        subTitle.setText(nativeAd.getAdshonorData().getCreativeData().getSubTitle());
        button.setText(nativeAd.getButtonText());
        // This callback uses handleActionClick with fixed arguments and also broadcasts a click.
        AdClickBinder.bindClick(activity, button, nativeAd, new AdClickBinder.ClickCallback() {
            @Override
            public void onClick(boolean isOptSuccess, boolean isViewShowed) {
                nativeAd.handleActionClick(activity, "none", -1);
                InterstitialBroadcasts.send(activity, "com.talnero.ads.action.interstitial.click");
            }
        });

        icon.setOnClickListener(clickListener);
        title.setOnClickListener(clickListener);
        subTitle.setOnClickListener(clickListener);
        // A View holds only one OnClickListener, so this replaces any click listener set on the
        // button earlier, including one set inside bindClick.
        button.setOnClickListener(clickListener);
        foreground.setOnClickListener(clickListener);

        // The shown report and the broadcast happen as soon as binding ends, before the images
        // finish loading.
        nativeAd.reportShown();
        InterstitialBroadcasts.send(activity, "com.talnero.ads.action.interstitial.show");

        return true;
    }

    private void addMediaView(FrameLayout container, NativeAd2 nativeAd, final Context context) {
        final InterstitialMediaView mediaView = new InterstitialMediaView(context);
        mediaView.setNativeAd(nativeAd);
        // The media view fills the container, with the window-change option off and the portal
        // fixed to "middle".
        mediaView.setSupportOptForWindowChange(false);
        mediaView.setPortal("middle");
        mediaView.setMediaStatusCallback(new BaseMediaView.MediaStatusCallback() {
            @Override
            public void onMediaStart() {
                // Sound is turned on once playback starts.
                mediaView.setMuteState(false);
            }

            @Override
            public void onStatusChanged(boolean showIcon) {}
        });
        container.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void addImageView(FrameLayout container, NativeAd2 nativeAd, final Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AdImageLoader.loadImage(context, nativeAd.getAdshonorData().getCreativeData().getImageUrl(), imageView);
        // Index 0 places the image beneath any children already in the foreground container.
        container.addView(imageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected Point getAdSize(int version) {
        // Both sizes share width 660, so initSize uses only their height-to-width ratio.
        if (version == 173) {
            return new Point(660, 346);
        }
        else {
            return new Point(660, 371);
        }
    }

    @Override
    protected int getLayoutId() {
        // Every template version uses this one layout, and only the size differs between them.
        return R.layout.adshonor_interstitial_173_layout;
    }

    @Override
    protected void showCountdown(String time) {
        // The countdown text and the close button are never shown together. This method hides the
        // close button, and bindClose hides the countdown.
        closeButton.setVisibility(View.GONE);
        countText.setVisibility(View.VISIBLE);
        countText.setText(time);
    }

    @Override
    protected void updateCountdown(String time) {
        countText.setText(time);
    }

    @Override
    protected void bindClose(final Activity activity) {
        closeButton.setVisibility(View.VISIBLE);
        countText.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes the activity and sends no dismiss broadcast here.
                activity.finish();
            }
        });
    }

    /**
     * Built when the factory is created, but it reads nativeAd and activity only when clicked, so
     * it uses the values from the latest bindAd.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nativeAd.handleClick(activity);
            InterstitialBroadcasts.send(activity, "com.talnero.ads.action.interstitial.click");
        }
    };
}
