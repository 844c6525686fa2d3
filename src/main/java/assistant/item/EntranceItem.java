/*
 * Item for the floating entry button itself: it carries the button's size, timing values and
 * refresh intervals read from params, and its badge stands for the whole menu.
 */
package assistant.item;

import android.content.Context;

import assistant.touch.manager.EntranceManager;
import assistant.touch.util.DisplayUtils;

import com.sunit.assistanttouch.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EntranceItem extends AssistiveItem {

    public int size;

    public long hiddenDurationMs;

    public long adsorptionDurationMs;

    public long transparentDurationMs;

    public long dataRefreshInterval = 1800L;
    public long initRefreshInterval = 60L;

    public boolean isShow;

    public EntranceItem() {
        sort = 0;
        key = "0";
        iconRes = R.drawable.at_entrance;
        titleRes = R.string.at_entrance;
        uid = "0";
        size = DisplayUtils.dp2px(43);

        hiddenDurationMs = 1000;
        adsorptionDurationMs = 100;
        transparentDurationMs = 3000;
        isShow = true;
    }

    /**
     * Only a positive sizeDp replaces the size. The other numbers keep their current values when
     * missing, but isShow falls back to true rather than to its current value.
     */
    @Override
    public void parseParams(Context context, String sParams) throws JSONException {
        JSONObject params = new JSONObject(sParams);

        int sizeDp = params.optInt("sizeDp", -1);
        if (sizeDp > 0) {
            size = DisplayUtils.dp2px(sizeDp);
        }

        hiddenDurationMs = params.optLong("hiddenDurationMs", hiddenDurationMs);
        adsorptionDurationMs = params.optLong("adsorptionDurationMs", adsorptionDurationMs);
        transparentDurationMs = params.optLong("transparentDurationMs", transparentDurationMs);
        dataRefreshInterval = params.optLong("dataRefreshInterval", dataRefreshInterval);
        initRefreshInterval = params.optLong("initRefreshInterval", initRefreshInterval);
        isShow = params.optBoolean("isShow", true);
    }

    /**
     * Shows a badge when any item from EntranceManager wants one. It asks each item in order and
     * stops at the first true; a null list gives false.
     */
    @Override
    public boolean needShowBadge(Context context) {
        List<AssistiveItem> items = EntranceManager.getInstance().getItems();
        if (items != null) {
            for (AssistiveItem item : items) {
                if (item.needShowBadge(context)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true whatever happens in the base, which marks the click and counts it if the badge
     * was showing.
     */
    @Override
    public boolean recordClick(Context context) {
        super.recordClick(context);
        return true;
    }
}
