/*
 * WorkManager task that pulls cloud config for the portal named in its input data. On success it
 * records the run time through WorkTimer; on failure it asks WorkManager to retry.
 */
package com.talnero.cloudconfig;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class CloudWorker extends Worker {

    public final static String CLOUD_WORK_TIME_KEY = "cloud_work_time";

    /**
     * Static, so it is shared by every worker run in the process; for example, inputs A, A, A
     * become A, self, A, because lastPortal is set to self after the swap.
     */
    private static String lastPortal = "";

    public CloudWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String portal = getInputData().getString("portal");
        // the same portal twice in a row runs as "self"
        if (TextUtils.equals(lastPortal, portal)) {
            portal = "self";
            lastPortal = portal;
        } else {
            lastPortal = portal;
        }
        boolean success = CloudConfigManager.getInstance().pull(getApplicationContext(), portal);
        if (success) {
            WorkTimer.recordRun(context, CLOUD_WORK_TIME_KEY);
        }
        return success ? Result.success() : Result.retry();
    }
}
