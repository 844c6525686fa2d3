package com.talnero.ads.sharemob.provider;

import com.talnero.ads.store.AdConfigStore;
import com.talnero.common.util.Registry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The ads the advance preload asks for, from ad_advance_info: "backload_ids" and "offline_ids". */
public final class AdIdProvider {
    private AdIdProvider() {
    }

    public static List<String> getBackloadIds() {
        return ids("backload_ids");
    }

    public static List<String> getOfflineIds() {
        return ids("offline_ids");
    }

    private static List<String> ids(String key) {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(AdConfigStore.getString(Registry.getContext(), "ad_advance_info")).optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (Exception e) {
            // No config: no ids.
        }
        return ids;
    }
}
