package com.talnero.paysdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The phone as a cashier page uses it: the dialer and the contacts' numbers. */
public class PhoneUtils {
    /** Opens the dialer with the number (the user places the call). */
    public static void dial(Activity activity, String phoneNum) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNum))));
    }

    /** {"contacts": [{userName, userNumber}, ...]} (needs READ_CONTACTS). */
    public static Object getContacts(Activity activity) {
        List<Map<String, String>> contacts = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Map<String, String> contact = new HashMap<>();
                contact.put("userName", cursor.getString(0));
                contact.put("userNumber", cursor.getString(1));
                contacts.add(contact);
            }
            cursor.close();
        }
        Map<String, Object> result = new HashMap<>();
        result.put("contacts", contacts);
        return result;
    }
}
