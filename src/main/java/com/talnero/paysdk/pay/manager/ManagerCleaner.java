package com.talnero.paysdk.pay.manager;

import android.app.Activity;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.prefs.PayTimeRecorder;

/** Ends a payment's cashier session: its time marks and merchant mark go. */
public class ManagerCleaner {
    public static void clear(Activity activity, int managerKey) {
        Logger2.debug("SPManagerCleaner", "clear " + managerKey + " from " + activity);
        PayTimeRecorder.clearTimes();
    }
}
