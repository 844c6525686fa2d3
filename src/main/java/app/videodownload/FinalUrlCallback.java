package app.videodownload;

import android.content.Context;
import android.text.TextUtils;
import com.talnero.ads.download.DownloadCallbacks;
import com.talnero.ads.ad.AdAppUtils;
import com.talnero.common.settings.PrefStore;
import com.talnero.common.utils.PackageUtils;
import com.talnero.common.util.Registry;

public final class FinalUrlCallback implements DownloadCallbacks.FinalUrlListener {
    public final String key;
    public final Context context;
    public final String path;

    public FinalUrlCallback(String key, Context context, String path) {
        this.key = key;
        this.context = context;
        this.path = path;
    }

    @Override
    public void onResult(int stateCode, String finalUrl) {
        PrefStore cfgStore = new PrefStore(Registry.getContext(), "final_url");

        if (!TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(finalUrl)
                && !AdAppUtils.isGooglePlayUrl(finalUrl)) {
            cfgStore.put(key, finalUrl);
        }

        if (stateCode == -1) {
            PackageUtils.launchApp(context, path);
        }
    }
}
