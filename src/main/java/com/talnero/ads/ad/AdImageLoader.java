package com.talnero.ads.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Loads an ad's image into a view through Glide. */
public final class AdImageLoader {
    private AdImageLoader() {
    }

    /** Told once whether the image loaded. */
    public interface ImageLoadListener {
        void onLoaded(boolean success);
    }

    /** Loads the image into Glide's cache only. */
    public static void loadImage(Context context, String url, ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onLoaded(false);
            return;
        }
        Glide.with(context.getApplicationContext()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                listener.onLoaded(false);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                listener.onLoaded(true);
                return false;
            }
        }).preload();
    }

    public static void loadImage(Context context, String url, ImageView view) {
        loadImage(context, url, view, 0, null);
    }

    public static void loadImage(Context context, String url, ImageView view, ImageLoadListener listener) {
        loadImage(context, url, view, 0, listener);
    }

    /** The placeholder colour (0: none) shows until the image loads, and stays if it fails. */
    public static void loadImage(Context context, String url, ImageView view, int placeholderColor,
                                 ImageLoadListener listener) {
        if (placeholderColor != 0) {
            view.setImageResource(placeholderColor);
        }
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoaded(false);
            }
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(context.getApplicationContext()).load(url);
        if (placeholderColor != 0) {
            request = request.placeholder(placeholderColor).error(placeholderColor);
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoaded(false);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoaded(true);
                }
                return false;
            }
        }).into(view);
    }
}
