package com.talnero.ads.player.exo.http;

import android.text.TextUtils;

import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.j.o;
import com.google.android.exoplayer2.j.w;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens http(s) media with the device's user agent, or the player's when the device has none. */
public class HttpDataSourceFactory implements w.b_2 {
    private final String userAgent;

    public HttpDataSourceFactory(String userAgent, String playerUserAgent, o bandwidthMeter) {
        this.userAgent = TextUtils.isEmpty(userAgent) ? playerUserAgent : userAgent;
    }

    @Override
    public j a() {
        return spec -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(spec.a.toString()).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    connection.disconnect();
                    throw new w.c_2("Response code: " + code, null);
                }
                return connection.getInputStream();
            } catch (w.c_2 e) {
                throw e;
            } catch (IOException e) {
                throw new w.c_2("Unable to connect to " + spec.a, e);
            }
        };
    }
}
