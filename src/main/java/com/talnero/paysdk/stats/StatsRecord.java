/*
 * Holds one analytics event: its type, merchant id and event JSON, plus an id, a retry count and a
 * flag for records restored from the database. The two-argument constructor takes the merchant id
 * from the stored merchant parameters, while toContentValues and fromCursor map records to and
 * from database rows.
 */
package com.talnero.paysdk.stats;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.talnero.paysdk.prefs.PrefsHelper;

import org.json.JSONObject;

public class StatsRecord {

    private String id;
    private int retryCount;
    private String merchantId;
    private String type;
    private String extraInfo;
    private boolean fromDb = false;

    public StatsRecord() {

    }

    public String getType() {
        return type;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getId() {
        return id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public boolean isFromDb() {
        return fromDb;
    }

    /**
     * Re-parses the stored JSON for logging; null or unparsable text yields "".
     */
    @Override
    public String toString() {
        try {
            return new JSONObject(extraInfo).toString();
        } catch (Exception e) {
        }
        return "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * The merchant id is fixed at creation, so later changes to the stored merchant parameters do
     * not affect queued records; missing or bad JSON leaves it "".
     */
    public StatsRecord(String type, String extraInfo) {
        this.type = type;
        this.extraInfo = extraInfo;

        String paramStr = PrefsHelper.getString("key_merchant_param");
        merchantId = "";
        if (!TextUtils.isEmpty(paramStr)) {
            try {
                JSONObject obj = new JSONObject(paramStr);
                merchantId = obj.optString("merchantId", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }


    public void setFromDb(boolean fromDb) {
        this.fromDb = fromDb;
    }

    /**
     * Only type, merchant id and event JSON are written; the id and retry count are not stored.
     */
    public static ContentValues toContentValues(StatsRecord r) {
        ContentValues values = new ContentValues();
        values.put("type", r.getType());
        values.put("merchant_id", r.getMerchantId());
        values.put("extra_info", r.getExtraInfo());
        return values;
    }

    /**
     * Marks the record as restored, so a settled upload deletes its row by this id; type is not
     * read back, and the retry count starts at 0.
     */
    public static StatsRecord fromCursor(Cursor cursor) {
        StatsRecord r = new StatsRecord();
        r.setFromDb(true);
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        r.setId(id);
        r.setMerchantId(cursor.getString(cursor.getColumnIndex("merchant_id")));
        r.setExtraInfo(cursor.getString(cursor.getColumnIndex("extra_info")));
        return r;
    }

}
