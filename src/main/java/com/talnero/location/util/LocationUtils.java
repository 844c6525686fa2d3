package com.talnero.location.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talnero.ads.l.manifest.AdSettings;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.SimHelper;

import java.util.List;
import java.util.Locale;

/**
 * The device's country and surroundings.
 */
public final class LocationUtils {
    private LocationUtils() {
    }

    /** The SIM's country, else the mobile network's, else the device language's; upper case. */
    public static String getCountryCode(Context context) {
        String country = SimHelper.getSimCountry(context);
        if (TextUtils.isEmpty(country)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm == null ? null : tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /**
     * The cells around, "type:mcc:mnc:area:cell" joined by ";". It needs the location permission;
     * without it, the cells last seen are given ("" before any).
     */
    public static String getBaseStations() {
        Context context = Registry.getContext();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cells = tm == null ? null : tm.getAllCellInfo();
            if (cells == null || cells.isEmpty()) {
                return emptyIfNull(AdSettings.getBaseStations());
            }
            StringBuilder sb = new StringBuilder();
            for (CellInfo cell : cells) {
                String id = describe(cell);
                if (id != null) {
                    sb.append(sb.length() == 0 ? "" : ";").append(id);
                }
            }
            AdSettings.setBaseStations(sb.toString());
            return sb.toString();
        } catch (SecurityException e) {
            return emptyIfNull(AdSettings.getBaseStations());
        }
    }

    private static String describe(CellInfo cell) {
        if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            return "gsm:" + id.getMcc() + ":" + id.getMnc() + ":" + id.getLac() + ":" + id.getCid();
        }
        if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            return "lte:" + id.getMcc() + ":" + id.getMnc() + ":" + id.getTac() + ":" + id.getCi();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cell instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            return "wcdma:" + id.getMcc() + ":" + id.getMnc() + ":" + id.getLac() + ":" + id.getCid();
        }
        return null;
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /** Whether location is switched on in the device's settings. */
    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) Registry.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
