package com.talnero.paysdk.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnero.paysdk.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for permissions a page's action needs (with the rationale shown first), then
 * calls back with status 0 when all are granted, else 1, and the caller's args.
 */
public class PermissionUtils {
    public interface PermissionCallback {
        void onResult(int status, Object[] args);
    }

    public static void checkPermissions(FragmentActivity activity, String[] permissions, String rationale,
                                        PermissionCallback callback, Object[] args) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(0, args);
            return;
        }
        ToastHelper.show(activity, rationale);
        Request request = new Request();
        request.permissions = missing.toArray(new String[0]);
        request.callback = callback;
        request.args = args;
        activity.getSupportFragmentManager().beginTransaction().add(request, "sp_permission").commitAllowingStateLoss();
    }

    /** A view-less fragment that asks the system and hands the answer on. */
    public static class Request extends Fragment {
        String[] permissions;
        PermissionCallback callback;
        Object[] args;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            int status = results.length == 0 ? 1 : 0;
            for (int result : results) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    status = 1;
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onResult(status, args);
        }
    }
}
