package com.talnero.ads.apkwatch;

import android.content.Context;
import android.os.AsyncTask;

import app.game.HttpUtils;

import com.talnero.ads.report.ReportScheduler;
import com.talnero.ads.sharemob.data.AdshonorRequest;
import com.talnero.beyla.util.ParamEncoder;
import com.talnero.common.settings.Logger2;
import com.talnero.openapi.EnvHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Sends an install report to the ad server's "report", beside its ad address (the setting
 * AdshonorRequest.SERVER_URL_KEY); then the report scheduler goes on to its next report.
 */
public class ReportSender extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "AD.ReportSender";
    private final Context context;
    private final AdSlot slot;

    public ReportSender(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return send(context, slot);
    }

    /** Sends the report; true when the server took it. */
    static boolean send(Context context, AdSlot slot) {
        String adsUrl = EnvHelper.getServerUrl(context, AdshonorRequest.SERVER_URL_KEY);
        if (adsUrl == null) {
            return false;
        }
        try {
            String url = new URL(new URL(adsUrl), "report").toString();
            int code = HttpUtils.post(url, Collections.singletonMap("param",
                    ParamEncoder.encode(slot.toJson().toString())), 15000, 15000).getStatusCode();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Logger2.debug(TAG, "report failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        Logger2.debug(TAG, "report " + slot.toJson() + " sent: " + sent);
        ReportScheduler.finishTask();
    }
}
