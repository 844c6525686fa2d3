package assistant.promote.receiver;

import android.content.Context;

import com.talnero.analytics.Stats;
import com.talnero.promotion.core.data.InstallReceiver;

import java.util.HashMap;

import assistant.touch.util.StatsHelper;

/** Waits for the promoted app that the player was sent to get, and reports its install (AT_APP_INSTALLED). */
public class AppInstallReceiver extends InstallReceiver {
    private final int jumpType;

    public AppInstallReceiver(String packageName, int jumpType) {
        super(packageName);
        this.jumpType = jumpType;
    }

    @Override
    protected void onInstalled(Context context) {
        HashMap<String, String> params = StatsHelper.createBaseParams(context);
        params.put("gamePackage", packageName);
        params.put("jumpType", String.valueOf(jumpType));
        Stats.onEvent(context, "AT_APP_INSTALLED", params);
        context.getApplicationContext().unregisterReceiver(this);
    }
}
