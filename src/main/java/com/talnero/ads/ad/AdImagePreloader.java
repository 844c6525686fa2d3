/*
 * Warms the image cache for a freshly loaded list of native ads. preloadListImages looks only at
 * the first wrapper. When its ad type and the request flags allow, it queues a
 * TaskHelper.NamedTask that pulls that one ad's image URLs through downloadImage. downloadImage
 * fetches a URL with Glide's download-only request and blocks on the result.
 */
package com.talnero.ads.ad;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.store.AdConfigStore;

import java.io.File;
import java.util.List;

public class AdImagePreloader {
    public static void preloadListImages(AdRequest req, List<AdWrapper> ads) {
        if (ads == null || ads.size() == 0)
            return;

        AdWrapper firstAd = ads.get(0);
        if (firstAd == null)
            return;

        Object o = firstAd.getAd();
        if ((o instanceof UnifiedNativeAd) || (o instanceof NativeAd))
            return;

        // The request's "lfb" extra suppresses preloading unless the ad carries "pic_strict"; with
        // lfb false this check lets the preload go ahead.
        boolean lfb = req.getBooleanExtra("lfb", false);
        boolean cache = firstAd.getBooleanExtra("pic_strict", false);
        Logger2.debug("AD.Utils", "tryDonwloadImageByUrl() " + req.getPosId() + ", lfb: " + lfb + ", cache: " + cache);
        if (lfb && !cache)
            return;

        TaskHelper.exec(new TaskHelper.NamedTask("Ad.Utils") {
            @Override
            public void execute() {
                // Only these two types yield URLs: the custom template's "Image" asset, or a
                // static ad's main and icon images. Any other type runs an empty task.
                if (o instanceof NativeCustomTemplateAd) {
                    AdImagePreloader.downloadImage(((NativeCustomTemplateAd) o).getImage("Image").getUri().toString());
                } else if (o instanceof StaticNativeAd) {
                    StaticNativeAd ad = (StaticNativeAd) o;
                    AdImagePreloader.downloadImage(ad.getMainImageUrl());
                    AdImagePreloader.downloadImage(ad.getIconImageUrl());
                }
            }
        });
    }

    public static File downloadImage(String url) {
        if (CloseUtils.isEmpty(url)) {
            return null;
        }
        try {
            Logger2.debug("AD.Utils", "downloadImageWithGlide() " + url);
            // submit().get() waits for the file on the calling thread, up to the configured
            // timeout in milliseconds (15000 unless "glide_timeout_download" says otherwise). Any
            // failure, a timeout included, yields null.
            return com.bumptech.glide.Glide.with(Registry.getContext()).downloadOnly().load(url)
                            .apply(new com.bumptech.glide.request.RequestOptions().timeout(getImageTimeout()))
                            .submit().get();
        } catch (Exception e) {
            Logger2.warn("AD.Utils", "download url failed: ", e);
            return null;
        }
    }

    private static int getImageTimeout() {
        return AdConfigStore.getInt(Registry.getContext(), "glide_timeout_download", 15000);
    }
}
