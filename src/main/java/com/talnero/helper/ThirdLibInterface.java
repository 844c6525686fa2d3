/*
 * Gives other code read access to the attribution strings saved by the AppsFlyer and Google
 * referrer helpers, using their public preference keys. It also holds one caller-supplied listener
 * for Adjust attribution.
 */
package com.talnero.helper;

import android.content.Context;

import com.talnero.common.settings.PrefStore;

public class ThirdLibInterface {
    private static IGetAdjustListener mListener;
    /**
     * The store is created on the first read with that call's context and reused afterwards. Any
     * exception during a read returns empty.
     */
    private static PrefStore settings;

    public static IGetAdjustListener getAdjustListener(){
        return mListener;
    }

    public static String getAppsFlyerReferrer(Context context) {
        try {
            if(settings == null){
                settings = new PrefStore(context);
            }
            return settings.getString(AppsFlyerInitHelper.APPSFLYER_CONVERSION_DATA);
        } catch (Exception ex) {
        }
        return "";
    }

    public static String getGoogleReferrer(Context context) {
        try {
            if(settings == null){
                settings = new PrefStore(context);
            }
            return settings.getString(GoogleReferrerInitHelper.KEY_GOOGLE_REFERRER_ATTRIBUTION);
        } catch (Exception ex) {
        }
        return "";
    }


    public static void setAdjustListener(IGetAdjustListener listener){
        // A null listener is ignored, so once a listener is set it can only be replaced.
        // getAdjustListener returns null until the first set.
        if(listener!=null){
            mListener = listener;
        }
    }

    public interface IGetAdjustListener {
        String onGetAdjustAttribution();
    }

}
