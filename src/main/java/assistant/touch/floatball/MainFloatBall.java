/*
 * Main float ball: restores its saved position, takes delays, size and icon from the entrance
 * item, and pairs itself with a FloatMenu. A tap opens the menu beside the ball and logs an expand
 * event under a new session id. The next down on the ball closes the menu with reason
 * "click_float_ball", and MenuDismissListener logs the collapse and restarts the fade timer.
 */
package assistant.touch.floatball;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.analytics.NetworkNames;
import com.talnero.analytics.Stats;
import com.talnero.common.settings.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import assistant.item.AssistiveItem;
import assistant.item.EntranceItem;
import assistant.touch.manager.EntranceManager;
import assistant.touch.util.DisplayUtils;
import assistant.touch.util.StatsHelper;

public class MainFloatBall extends AbstractFloatBall {

    public EntranceItem entranceItem;
    public static MainFloatBall instance;

    public MainFloatBall() {
        Logger2.debug("AT.FloatPopupView", "#FloatPopup");
        if (context == null) {
            Logger2.warn("AT.FloatPopupView", "mContext is null");
        } else {
            ballName = "FloatBall";
            // Reads the position saved under ballName, with "0,100" passed as the fallback.
            ballX = DisplayUtils.getSavedX(context, ballName, "0,100");
            ballY = DisplayUtils.getSavedY(context, ballName, "0,100");
            Logger2.debug("AT.FloatPopupView", "mBallName = " + ballName + " , xy=" + ballX + "," + ballY);
        }
        entranceItem = EntranceManager.getInstance().getEntranceItem();
        // Views and size are set only for an entrance item marked to show; otherwise the popup has
        // no content view and keeps the base delays.
        if (context == null || entranceItem == null) {
            Logger2.info("AT.FloatPopupView", "#initLocation return, mEntranceItem = null");
        } else if (!entranceItem.isShow) {
            Logger2.info("AT.FloatPopupView", "#initLocation return, not show Entrance");
        } else {
            // The hidden duration covers transparency to hiding, and the transparent duration
            // covers adsorb to transparency.
            hideDelay = entranceItem.hiddenDurationMs;
            adsorbDelay = entranceItem.adsorptionDurationMs;
            collapseDelay = entranceItem.transparentDurationMs;
            ballSize = entranceItem.size;
            setWidth(ballSize);
            setHeight(ballSize);
            container = new FrameLayout(context);
            FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ballView = new ImageView(context);
            entranceItem.loadIcon(context, ballView);
            container.addView(ballView, containerLp);
            setContentView(container);
        }

        // The menu is built even when context is null; FloatMenu then creates no views.
        menu = new FloatMenu(context);
        menu.setOnDismissListener(new MenuDismissListener(this));
    }

    @Override
    public void showMenu() {
        if (!menu.isShowing()) {
            Logger2.debug("AT.FloatPopupView", "#mIsShowMenu");
            int x;
            if(isOnLeft()){
                // The menu sits 13 px beyond the ball on the right side, or ends 13 px before
                // ballX on the left.
                x = ballX + ballSize + 13;
            }else{
                x = ballX - menu.computeWidth() - 13;
            }
            // Keeps the menu's bottom on screen: with ballY 2350, menu height 190 and screenHeight
            // 2400, y = 2210.
            int y = ballY + menu.getMenuHeight() > screenHeight ? screenHeight - menu.getMenuHeight() : ballY;

            Activity activity = AssistantZygoteProvider.getCurrentActivity();

            List<AssistiveItem> items = menu.getItems();

            HashMap map = StatsHelper.createBaseParams(activity);
            StatsHelper.sessionId = String.valueOf(UUID.randomUUID());
            long duration;
            // Time since the previous expand, or -1 before the first one; seconds are reported as
            // a range using durationFormat.
            if (StatsHelper.expandTime <= 0L) {
                duration = -1L;
            } else {
                duration = System.currentTimeMillis() - StatsHelper.expandTime;
            }
            StatsHelper.expandTime = System.currentTimeMillis();
            map.put("sid", StatsHelper.sessionId);
            map.put("items", StatsHelper.formatItems(items));
            map.put("duration", duration < 0L ? "-1" : NetworkNames.formatRange(duration * 1.0F / 1000.0F, StatsHelper.durationFormat));
            Stats.onEvent(activity, "AT_BALLS_EXPAND", map);
            Logger2.debug("SA.Stats", "collectBallsExpand: " + map.toString());
            menu.showAt(AssistantZygoteProvider.getCurrentActivity(), isOnLeft(), x, y);

            if (entranceItem != null) {
                entranceItem.handleClick(AssistantZygoteProvider.getCurrentActivity());
            }
        }
        // Runs on every tap, even when the menu is already showing.
        EntranceManager.getInstance().onBallClick(AssistantZygoteProvider.getCurrentActivity());
    }

    /**
     * Read and then reset to "normal" by MenuDismissListener when the menu closes.
     */
    public String dismissReason = "normal";


    public void release() {
        Logger2.debug("AT.FloatPopupView", "#release");
        removeMessages();
        dismiss();
        instance = null;
    }

    @Override
    public void onBallStage(int stage) {
        switch (stage) {
            // Stage 6 comes from a down touch on the ball. An open menu is closed and the reason
            // is kept for the collapse event.
            case 6:
                if (menu != null && menu.isShowing()) {
                    Logger2.debug("AT.FloatPopupView", "#hideMenu");
                    dismissReason = "click_float_ball";
                    menu.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
