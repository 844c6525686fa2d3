/*
 * Item that promotes apps from a list parsed from params and launches the first one that still
 * needs downloading. Both isValid and recordClick remove apps whose shouldDownload is false, and
 * nothing adds entries back except a new parseParams.
 */
package assistant.item;

import android.content.Context;
import android.widget.Toast;

import com.sunit.assistanttouch.R;
import com.talnero.common.settings.Logger2;
import com.talnero.common.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PromoteItem extends AssistiveItem {

    public List<PromoteAppInfo> promoteApps = new ArrayList<>();

    public PromoteItem() {
        sort = 3;
        key = "3";
        iconRes = R.drawable.at_item_more;
        titleRes = R.string.at_promote;
        uid = "3";

    }

    /**
     * The list is cleared first, so a new parse replaces it; null results from
     * PromoteAppInfo.parse are skipped.
     */
    @Override
    public void parseParams(Context context, String sParams) throws JSONException {
        JSONArray params = new JSONArray(sParams);
        promoteApps.clear();
        for (int i = 0; i < params.length(); i++) {
            PromoteAppInfo appInfo = PromoteAppInfo.parse(context, params.optString(i), key);
            if (appInfo != null) {
                promoteApps.add(appInfo);
            }
        }
    }

    /**
     * Valid only with a uid, a non-negative sort and at least one app left after pruning; the
     * remaining apps are logged.
     */
    @Override
    public boolean isValid(Context context) {
        Iterator<PromoteAppInfo> iterator = promoteApps.iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            PromoteAppInfo info = iterator.next();
            if (!info.shouldDownload(context)) {
                iterator.remove();
            } else {
                sb.append(info.toString());
                sb.append("\n");
            }
        }
        Logger2.info("AT.Promote", new StringBuilder().append("all promoteApp size = ").append(promoteApps.size()).append("\n")
                .append(sb.toString())
                .toString());
        return super.isValid(context) && promoteApps.size() > 0;
    }

    /**
     * Removes leading apps that no longer need downloading and launches the first one that does.
     * With none left it shows a toast and returns true without the base bookkeeping, so the click
     * is not marked.
     */
    @Override
    public boolean recordClick(Context context) {
        Iterator<PromoteAppInfo> iterator = promoteApps.iterator();
        PromoteAppInfo appInfo = null;
        while (iterator.hasNext()) {
            appInfo = iterator.next();
            if (appInfo.shouldDownload(context)) {
                break;
            }
            iterator.remove();
            appInfo = null;
        }
        Logger2.info("AT.Promote", "will download promoteApp = " + appInfo);
        if (appInfo == null) {
            ToastUtils.show(R.string.at_app_need_not_update, Toast.LENGTH_LONG);
            return true;
        }
        appInfo.launch(context, getFuncTitle(context), funcDesc, "3");

        super.recordClick(context);
        return true;
    }

}
