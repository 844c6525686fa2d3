package app.videodownload;

import android.content.Context;
import android.text.TextUtils;
import com.talnero.ads.download.DownloadCallbacks;
import com.talnero.ads.download2.ConfigStore;
import com.talnero.commonutils.CommonUtils;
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
        ConfigStore cfgStore = new ConfigStore(Registry.getContext(), "final_url");

        if (!TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(finalUrl)
                && !CommonUtils.isPlayStoreUrl(finalUrl)) {
            cfgStore.put(key, (Object) finalUrl);
        }

        if (stateCode == -1) {
            CommonUtils.launchApp(context, path);
        }
    }
}
