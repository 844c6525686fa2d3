package com.talnero.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimHelper {
    private SimHelper() {
    }

    /** The SIM's country code, "" without a SIM. */
    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        return country == null ? "" : country;
    }
}
