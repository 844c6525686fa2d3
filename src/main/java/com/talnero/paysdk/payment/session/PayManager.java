package com.talnero.paysdk.payment.session;

import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.prefs.PrefsHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The payments under way, by their manager key. persist keeps their orders and trades, so that
 * restore brings a payment back after the app's process was recreated (without its callback).
 */
public class PayManager {
    private static final PayManager instance = new PayManager();
    private static final String PREF_KEY = "key_pay_records";
    private final Map<Integer, PayRecord> records = new HashMap<>();
    private int lastKey;

    public static PayManager getInstance() {
        return instance;
    }

    /** Registers a payment and gives its key (never 0). */
    public synchronized int add(PayRecord record) {
        record.key = ++lastKey;
        records.put(record.key, record);
        return record.key;
    }

    public synchronized PayRecord getRecord(int key) {
        return records.get(key);
    }

    public synchronized void persist() {
        JSONObject all = new JSONObject();
        try {
            for (PayRecord record : records.values()) {
                all.put(String.valueOf(record.key), new JSONObject().put("order",
                        new JSONObject(record.getMerchantParam().toString())).put("tradeNo", record.getTradeNo()));
            }
        } catch (Exception e) {
            return;
        }
        PrefsHelper.putString(PREF_KEY, all.toString());
    }

    public synchronized void restore(int key) {
        if (key == 0 || records.containsKey(key)) {
            return;
        }
        try {
            JSONObject saved = new JSONObject(PrefsHelper.getString(PREF_KEY, "{}")).optJSONObject(String.valueOf(key));
            if (saved == null) {
                return;
            }
            Map<String, String> order = new HashMap<>();
            JSONObject json = saved.getJSONObject("order");
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String name = it.next();
                order.put(name, json.getString(name));
            }
            PayRecord record = new PayRecord(new SPMerchantParam.Builder().addParams(order).build(), null);
            record.setTradeNo(saved.optString("tradeNo", null));
            record.key = key;
            records.put(key, record);
            lastKey = Math.max(lastKey, key);
        } catch (Exception e) {
            // nothing kept for this key
        }
    }
}
