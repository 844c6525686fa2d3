package com.talnero.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talnero.common.settings.Logger2;

/** The SDK's dialogs: shown over the game's activity (a FragmentActivity); its keys go to onKeyDown. */
public class BaseDialogFragment extends DialogFragment {
    /** Shows the dialog over the activity; an activity that can't hold it is logged. */
    public void show(Activity activity, String tag) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            Logger2.warn("BaseDialogFragment", "can't show " + tag + " over " + activity);
            return;
        }
        show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
    }

    /** A key on the dialog; true when it is handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener((d, keyCode, event) -> onKeyDown(keyCode, event));
        return dialog;
    }
}
