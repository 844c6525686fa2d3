package com.sunit.rate.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sunit.rate.api.RateHelper;
import com.talnero.aggregationsdk.R;

/**
 * The rating dialog: it asks the player to rate the game and sends them to the game's store page.
 */
public final class RateManager {
    /** The dialog needs a running activity. */
    public static final int FAIL_NO_ACTIVITY = 1;
    /** Neither the store app nor a browser could open the store page. */
    public static final int FAIL_NO_STORE = 2;

    private RateManager() {
    }

    public static void show(Context context, final RateHelper.OnRateFailListener failListener,
                            final RateHelper.OnRateCompleteListener completeListener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            fail(failListener, FAIL_NO_ACTIVITY, "the rating dialog needs a running activity");
            return;
        }
        final Activity activity = (Activity) context;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore(activity, failListener, completeListener);
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }

    private static void openStore(Activity activity, RateHelper.OnRateFailListener failListener,
                                  RateHelper.OnRateCompleteListener completeListener) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException noStore) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException noBrowser) {
                fail(failListener, FAIL_NO_STORE, "no app can open the store page");
                return;
            }
        }
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    private static void fail(RateHelper.OnRateFailListener listener, int code, String msg) {
        if (listener != null) {
            listener.onRateFail(code, msg);
        }
    }
}
