/*
 * Item that promotes one app at a time from a list parsed from params. It shows the current app's
 * icon and launches that app on click. currentIndex is restored from PrefStore under key "100" in
 * parseParams and clamped by getCurrentApp, which saves a reset to 0. isValid removes apps whose
 * shouldDownload is false and fails when none remain.
 */
package assistant.item;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;
import com.talnero.common.widget.ToastUtils;

import assistant.touch.util.StatsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExternalPromoteItem extends AssistiveItem {

    private static final String TAG = "AT.ExternalPromote";

    public List<PromoteAppInfo> promoteApps = new ArrayList<>();
    public int currentIndex = 0;

    public ExternalPromoteItem() {
        sort = 100;
        key = "100";
        iconRes = 0;
        titleRes = R.string.at_promote;
        uid = "100";

    }

    /**
     * Each array entry is passed to PromoteAppInfo.parse as a string, and entries it returns as
     * null are skipped. The icon URL is then taken from the current app.
     */
    @Override
    public void parseParams(Context context, String sParams) throws JSONException {
        JSONArray params = new JSONArray(sParams);
        currentIndex = new PrefStore(context).getInt("100");
        promoteApps.clear();
        for (int i = 0; i < params.length(); i++) {
            PromoteAppInfo appInfo = PromoteAppInfo.parse(context, params.optString(i), key);
            if (appInfo != null) {
                promoteApps.add(appInfo);
            }
        }
        updateIcon();
        Logger2.info(TAG, "Promote apps size = " + promoteApps.size() + " list = " + promoteApps.toString());
    }

    /**
     * An empty list clears iconUrl, so loadIcon skips the network load.
     */
    public final void updateIcon() {
        if (promoteApps.size() <= 0) {
            iconUrl = "";
            return;
        }
        iconUrl = getCurrentApp().iconUrl;
    }

    /**
     * An index outside the list, such as 3 with two apps, is reset to 0. The reset is saved only
     * when a current activity exists to supply a context.
     */
    public final PromoteAppInfo getCurrentApp() {
        if (currentIndex > promoteApps.size() - 1 || currentIndex < 0) {
            currentIndex = 0;
            Activity activity = AssistantZygoteProvider.getCurrentActivity();
            if (activity != null) {
                new PrefStore(activity.getApplicationContext()).putInt("100", currentIndex);
            }
        }
        return promoteApps.get(currentIndex);
    }

    @Override
    public void reportShow(Context context) {
        StatsHelper.reportShow(context, key, getCurrentApp());
    }

    public long lastPromoteClickTime = 0;

    /**
     * Uses its own 1000 ms debounce instead of the base 200 ms one. It launches the current app
     * only while that app still needs downloading, otherwise it shows a toast. The click is
     * recorded and reported either way, with the app info attached.
     */
    @Override
    public void handleClick(Context context) {
        if (System.currentTimeMillis() - lastPromoteClickTime < 1000) {
            return;
        }
        lastPromoteClickTime = System.currentTimeMillis();

        Logger2.info(TAG, "#handleClick sort = %s, index = %s , title = %s", sort, currentIndex, getFuncTitle(context));

        PromoteAppInfo info = getCurrentApp();
        if (info.shouldDownload(context)) {
            info.launch(context, getFuncTitle(context), getFuncDesc(), "100");
        } else {
            ToastUtils.show(R.string.at_app_need_not_update, Toast.LENGTH_LONG);
        }

        recordClick(context);
        StatsHelper.reportClick(context, key, info);
    }

    @Override
    public boolean isValid(Context context) {
        Iterator<PromoteAppInfo> iterator = promoteApps.iterator();
        while (iterator.hasNext()) {
            PromoteAppInfo info = iterator.next();
            if (!info.shouldDownload(context)) {
                iterator.remove();
            }
        }
        return super.isValid(context) && promoteApps.size() > 0;
    }

}
