package com.talnero.ads.sharemob.adshonor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.data.AdvanceSource;
import com.talnero.ads.sharemob.store.AdshonorStore;
import com.talnero.ads.sharemob.track.TrackInfo;
import com.talnero.common.util.Registry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the house ads keep for later: the ads the advance preload got, and the tracking urls still
 * to be sent.
 */
public final class AdvanceCacheManager {
    private static final AdvanceCacheManager INSTANCE = new AdvanceCacheManager();

    private AdvanceCacheManager() {
    }

    public static AdvanceCacheManager getInstance() {
        return INSTANCE;
    }

    public void saveAd(AdItem ad, AdvanceSource source, String requestId) {
        ContentValues values = new ContentValues();
        values.put("ad_id", ad.getAdId());
        values.put("placement_id", ad.getPlacementId());
        values.put("creative_id", ad.getCreativeId());
        values.put("json", ad.markAdvance(source).toString());
        values.put("source", source.name());
        values.put("request_id", requestId);
        values.put("time", System.currentTimeMillis());
        db().replace("advance_ad", null, values);
    }

    /** Keeps what changed on a kept ad (its click counts); other ads are not kept. */
    public void updateAd(AdItem ad) {
        ContentValues values = new ContentValues();
        values.put("json", ad.toJson().toString());
        db().update("advance_ad", values, "ad_id = ?", new String[]{ad.getAdId()});
    }

    public List<AdItem> getAds() {
        List<AdItem> ads = new ArrayList<>();
        try (Cursor cursor = db().query("advance_ad", new String[]{"json"}, null, null, null, null, "time")) {
            while (cursor.moveToNext()) {
                ads.add(new AdItem(new JSONObject(cursor.getString(0))));
            }
        } catch (Exception e) {
            // A row that can't be read is left out.
        }
        return ads;
    }

    public void removePlacement(String placementId) {
        db().delete("advance_ad", "placement_id = ?", new String[]{placementId});
    }

    public void removeAd(String adId) {
        db().delete("advance_ad", "ad_id = ?", new String[]{adId});
    }

    public void removeCid(String creativeId) {
        db().delete("advance_ad", "creative_id = ?", new String[]{creativeId});
    }

    public List<TrackInfo> getTrackUrls() {
        List<TrackInfo> infos = new ArrayList<>();
        try (Cursor cursor = db().query("track_info", new String[]{"package_name", "track_urls", "source"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                List<String> urls = new ArrayList<>();
                JSONArray array = new JSONArray(cursor.getString(1));
                for (int i = 0; i < array.length(); i++) {
                    urls.add(array.getString(i));
                }
                infos.add(new TrackInfo(cursor.getString(0), urls, cursor.getString(2)));
            }
        } catch (Exception e) {
            // A row that can't be read is left out.
        }
        return infos;
    }

    /** Replaces the kept tracking urls with these. */
    public void saveTrackUrls(List<TrackInfo> infos) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("track_info", null, null);
            for (TrackInfo info : infos) {
                addTrackUrls(info);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void addTrackUrls(TrackInfo info) {
        ContentValues values = new ContentValues();
        values.put("package_name", info.getPackageName());
        values.put("track_urls", new JSONArray(info.getTrackUrls()).toString());
        values.put("source", info.getSource());
        db().insert("track_info", null, values);
    }

    private static SQLiteDatabase db() {
        return AdshonorStore.getDatabase(Registry.getContext());
    }
}
