/*
 * Float ball that promotes the promote item's apps one at a time. A tap hands the click to the
 * item and sets shown. When the ball next hides (stage 3), onBallStage drops apps whose
 * shouldDownload is false, advances to the next app, saves the index, reloads the icon and
 * dismisses the ball once no app is left. show places the ball over the current activity or
 * records a failure code.
 */
package assistant.touch.floatball;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.util.Registry;
import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;

import java.util.ArrayList;
import java.util.List;

import assistant.item.ExternalPromoteItem;
import assistant.item.PromoteAppInfo;
import assistant.touch.manager.EntranceManager;
import assistant.touch.util.DisplayUtils;
import assistant.touch.util.StatsHelper;

public class PromoteFloatBall extends AbstractFloatBall {

    public ExternalPromoteItem promoteItem;
    public static PromoteFloatBall instance;

    public PromoteFloatBall() {
        if(context == null){
            Logger2.warn("AT.PromoteFloatBall", "mContext is null");
            return;
        }
        ballName = "PromoteFloatBall";
        promoteItem = EntranceManager.getInstance().getPromoteItem();
        ballSize = DisplayUtils.dp2px(60);
        // The default spot is x at the screen width and y 100 px plus one ball above the bottom.
        // The static default stays "0,200" while screen sizes are zero.
        if (screenWidth > 0 && screenHeight > 0) {
            defaultPosition = ((screenWidth) +"," + (screenHeight - ballSize - 100));
        }
        ballX = DisplayUtils.getSavedX(context, ballName, defaultPosition);
        ballY = DisplayUtils.getSavedY(context, ballName, defaultPosition);
        Logger2.debug("AT.PromoteFloatBall", "PmBallName = " + ballName + " , xy=" + ballX + "," + ballY);

        // With no app to promote, no content view is set.
        if (context == null || isEmpty()) {
            return;
        }
        setWidth(ballSize);
        setHeight(ballSize);
        container = new FrameLayout(context);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ballView = new ImageView(context);
        promoteItem.loadIcon(context, ballView, false);
        container.addView(ballView, containerLp);
        setContentView(container);
    }

    public static String defaultPosition = "0,200";

    public boolean shown = false;

    @Override
    public void showMenu() {
        if (isEmpty()) {
            return;
        }
        promoteItem.handleClick(context);
        // Marks the tap so that the next hide rotates to another app.
        shown = true;
        EntranceManager.getInstance().onBallClick(context);
    }

    public void show() {
        // Reads the static instance, which must hold this ball before show is called.
        if (instance.isShowing()) {
            return;
        }
        if (isEmpty()) {
            // Separate failure codes are recorded for no apps and for no current activity.
            StatsHelper.collectShowFail(Registry.getContext(), "100", null, "104");
            return;
        }
        if (AssistantZygoteProvider.getCurrentActivity() == null) {
            StatsHelper.collectShowFail(Registry.getContext(), "100", null, "105");
            Logger2.info("AT.PromoteFloatBall", "#show return, getTopActivity() = null");
            return;
        }
        Logger2.debug("AT.PromoteFloatBall", "#show");
        instance.showAtLocation(AssistantZygoteProvider.getCurrentActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, ballX, ballY);
        promoteItem.reportShow(context);
        // Starts the chain at transparency after collapseDelay, without adsorbing first.
        sendStageDelayed(2, collapseDelay);
    }

    public void release() {
        Logger2.debug("AT.PromoteFloatBall", "#release");
        removeMessages();
        dismiss();
        instance = null;
    }

    public final boolean isEmpty() {
        return promoteItem == null || promoteItem.promoteApps.size() == 0;
    }

    @Override
    public void onBallStage(int stage) {
        switch (stage) {
            case 3:
                // Rotation runs once per tap, because shown is cleared below.
                if (shown && !isEmpty()) {
                    ExternalPromoteItem item = this.promoteItem;
                    // Counted before pruning, so a switch event is logged if several apps existed,
                    // even when only one is left.
                    boolean hadSeveralApps = item.promoteApps.size() > 1;
                    // drop apps that are no longer valid, then move on to the next one
                    List<PromoteAppInfo> invalidApps = new ArrayList<>();
                    int removedCount = 0;
                    for (PromoteAppInfo app : item.promoteApps) {
                        if (!app.shouldDownload(context)) {
                            invalidApps.add(app);
                            // only those up to the showing one move it
                            removedCount += item.promoteApps.indexOf(app) <= item.currentIndex ? 1 : 0;
                        }
                    }
                    item.promoteApps.removeAll(invalidApps);
                    // Moves to the next index, wrapping to 0 past the last. Example: index 1, 4
                    // apps, the first removed leaves 3, so 1 - 1 < 2 gives 1 + 1 - 1 = 1. A negative index
                    // restarts at 0.
                    if (item.currentIndex - removedCount < item.promoteApps.size() - 1) {
                        int index = item.currentIndex;
                        if (index >= 0) {
                            if (removedCount > 0) {
                                item.currentIndex = index + 1 - removedCount;
                            } else {
                                item.currentIndex = index + 1;
                            }
                        } else {
                            item.currentIndex = 0;
                        }
                    } else {
                        // Example: index 2 of 3 apps with none removed fails 2 < 2, so the index
                        // wraps to 0.
                        item.currentIndex = 0;
                    }
                    // Kept in PrefStore under key "100".
                    new PrefStore(context).putInt("100", item.currentIndex);
                    Logger2.debug("AT.ExternalPromote", "#saveShowingAppIndex = " + item.currentIndex);
                    item.updateIcon();
                    if (hadSeveralApps && !isEmpty()) {
                        StatsHelper.collectPromoteSwitch(context, item.key, item.getCurrentApp());
                    }
                    promoteItem.loadIcon(context, ballView, false);
                    shown = false;
                    // When every app has been pruned, the ball closes.
                    if (promoteItem.promoteApps.size() == 0) {
                        dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }
}
