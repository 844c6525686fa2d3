package com.talnero.paysdk.core.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talnero.paysdk.R;

/** Shows the pay SDK's MessageDialog on an activity (its own fragment manager when none is given). */
public class DialogHelper {
    /** The message under the title stringId, with one OK button. */
    public static void show(Activity activity, FragmentManager manager, String msg, int stringId,
                            DialogActions.DialogCallback callback) {
        show(activity, manager, activity.getString(stringId), msg, null, activity.getString(R.string.sp_common_ok), callback);
    }

    /** The content with a cancel (negative) and an OK (positive) button; empty texts take the defaults. */
    public static void show(Activity activity, FragmentManager manager, String content, String cancelText,
                            String okText, DialogActions.DialogCallback callback) {
        show(activity, manager, null, content, empty(cancelText) ? activity.getString(R.string.sp_common_cancel) : cancelText,
                empty(okText) ? activity.getString(R.string.sp_common_ok) : okText, callback);
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static void show(Activity activity, FragmentManager manager, String title, String msg, String negative,
                             String positive, DialogActions.DialogCallback callback) {
        if (manager == null && activity instanceof FragmentActivity) {
            manager = ((FragmentActivity) activity).getSupportFragmentManager();
        }
        if (manager == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("btn1", positive);
        args.putString("btn2", negative);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        dialog.setCallback(callback);
        dialog.show(manager, "sp_message");
    }
}
