package com.talnero.paysdk.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A see-through screen that runs one system action for a cashier page and hands its result back:
 * "openAddressBook" picks a contact's phone number ({userName, userNumber}; empty when none).
 */
public class SPBridgeActivity extends Activity {
    public interface ResultCallback {
        void onResult(Object result);
    }

    private static ResultCallback pending;

    public static void launch(FragmentActivity activity, String action, Bundle extra, ResultCallback callback) {
        pending = callback;
        Intent intent = new Intent(activity, SPBridgeActivity.class).setAction(action);
        if (extra != null) {
            intent.putExtras(extra);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && "openAddressBook".equals(getIntent().getAction())) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
        } else if (savedInstanceState == null) {
            deliver(new HashMap<String, String>());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Map<String, String> contact = new HashMap<>();
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contact.put("userName", cursor.getString(0));
                    contact.put("userNumber", cursor.getString(1));
                }
                cursor.close();
            }
        }
        deliver(contact);
    }

    private void deliver(Object result) {
        ResultCallback callback = pending;
        pending = null;
        finish();
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
