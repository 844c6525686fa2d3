package assistant.promote.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.talnero.analytics.Stats;

import java.util.HashMap;

import assistant.touch.util.StatsHelper;

/** Waits for the promoted app that the player was sent to get, and reports its install (AT_APP_INSTALLED). */
public class AppInstallReceiver extends BroadcastReceiver {
    private final String packageName;
    private final int jumpType;

    public AppInstallReceiver(String packageName, int jumpType) {
        this.packageName = packageName;
        this.jumpType = jumpType;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null || !packageName.equals(intent.getData().getSchemeSpecificPart())) {
            return;
        }
        HashMap<String, String> params = StatsHelper.createBaseParams(context);
        params.put("gamePackage", packageName);
        params.put("jumpType", String.valueOf(jumpType));
        Stats.onEvent(context, "AT_APP_INSTALLED", params);
        context.getApplicationContext().unregisterReceiver(this);
    }
}
