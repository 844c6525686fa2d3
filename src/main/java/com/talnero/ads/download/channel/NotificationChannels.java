package com.talnero.ads.download.channel;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** The download notifications' channel. */
public final class NotificationChannels {
    private NotificationChannels() {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationCompat.Builder createBuilder(Context context, String channel) {
        return new NotificationCompat.Builder(context, channel);
    }
}
