/*
 * Dismiss handler for the main ball's menu. It restarts the fade timer that the ball's handler
 * held while the menu was open, then logs a collapse event with the expand's session id, the
 * dismiss reason and how long the menu showed.
 */
package assistant.touch.floatball;

import android.app.Activity;
import android.widget.PopupWindow;

import com.talnero.analytics.NetworkNames;
import com.talnero.analytics.Stats;
import com.talnero.common.settings.Logger2;

import java.util.HashMap;
import java.util.List;

import assistant.item.AssistiveItem;
import assistant.touch.util.StatsHelper;

public class MenuDismissListener implements PopupWindow.OnDismissListener {
    public final MainFloatBall owner;

    public MenuDismissListener(MainFloatBall mainFloatBall) {
        this.owner = mainFloatBall;
    }

    @Override
    public void onDismiss() {
        owner.sendStageDelayed(2, owner.collapseDelay);
        Activity activity = owner.getTopActivity2();
        List<AssistiveItem> items = owner.menu.items;
        String dismissReason = owner.dismissReason;
        HashMap map = StatsHelper.createBaseParams(activity);
        map.put("sid", StatsHelper.sessionId);
        map.put("items", StatsHelper.formatItems(items));
        map.put("reason", dismissReason);
        // expandTime was set at expand; a negative span is reported as "-1".
        long duration = System.currentTimeMillis() - StatsHelper.expandTime;
        map.put("duration", duration < 0L ? "-1" : NetworkNames.formatRange(duration * 1.0F / 1000.0F, StatsHelper.durationFormat));
        Logger2.debug("SA.Stats", "collectBallsCollapse: " + map.toString());
        Stats.onEvent(activity, "AT_BALLS_COLLAPSE", map);
        // Reset so that a later dismiss without a down touch reports "normal".
        owner.dismissReason = "normal";
    }
}
