package com.talnero.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentController;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;

/**
 * The SDK's dialogs, shown on the game's activity. A game's activity (Unity's, Cocos's) is often a
 * plain Activity without fragments: the dialog then gets a fragment host of its own on it. Its
 * keys go to onKeyDown.
 */
public class BaseDialogFragment extends DialogFragment {

    public void show(final Activity activity, String tag) {
        FragmentManager manager;
        if (activity instanceof FragmentActivity) {
            manager = ((FragmentActivity) activity).getSupportFragmentManager();
        } else {
            FragmentController host = FragmentController.createController(
                    new FragmentHostCallback<Activity>(activity, new Handler(Looper.getMainLooper()), 0) {
                        @Override
                        public Activity onGetHost() {
                            return activity;
                        }

                        @Override
                        public LayoutInflater onGetLayoutInflater() {
                            return activity.getLayoutInflater().cloneInContext(activity);
                        }
                    });
            host.attachHost(null);
            host.dispatchCreate();
            host.dispatchActivityCreated();
            host.dispatchStart();
            host.dispatchResume();
            manager = host.getSupportFragmentManager();
        }
        show(manager, tag);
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
