/*
 * Draggable floating ball shown in a PopupWindow over the current activity. BallTouchListener
 * handles every touch: a drag moves the window, a release snaps the ball to the nearer side edge,
 * and a tap within the touch slop calls showMenu. A Handler then runs a timed chain: adsorbBall
 * (stage 1) saves the position and schedules makeTransparent (stage 2), which schedules
 * hiddenFloatBall (stage 3). The shared stage field ties these steps to the listener, and
 * subclasses supply showMenu and react to stages in onBallStage.
 */
package assistant.touch.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;

import assistant.touch.util.DisplayUtils;

public abstract class AbstractFloatBall extends PopupWindow {
    public int ballX;
    public int ballY;
    /**
     * Phase shared by the timer chain and the touch listener: 1 adsorbed, 2 half transparent, 3
     * half hidden at the edge, 4 after a finger lifts, 5 while dragging.
     */
    public int stage;
    public String ballName;
    public Context context;
    public ImageView ballView;
    public FloatMenu menu;
    public FrameLayout container;
    public int screenWidth;
    public int screenHeight;
    public int ballSize;
    /**
     * Delays in milliseconds: collapseDelay runs from adsorb, or from a tap on a hidden ball, to
     * transparency; hideDelay runs from transparency to hiding; adsorbDelay runs from a drag
     * release to adsorb.
     */
    public long hideDelay;
    public long adsorbDelay;
    public long collapseDelay;
    public int touchSlop;
    public int originalWidth;
    public int originalHeight;

    public AbstractFloatBall() {
        hideDelay = 1000;
        adsorbDelay = 100;
        collapseDelay = 3000;
        ballSize = DisplayUtils.dp2px(43);
        ballName = "default";
        // With no current activity, context stays null and the constructor returns early with zero
        // sizes and no touch interceptor, so subclasses test context before building views.
        if (AssistantZygoteProvider.getCurrentActivity() != null) {
            context = AssistantZygoteProvider.getCurrentActivity().getApplicationContext();
        }
        if (context == null) {
            Logger2.warn("AT.FloatPopupView", "context is null");
            return;
        }
        touchSlop = ViewConfiguration.get(AssistantZygoteProvider.getCurrentActivity()).getScaledTouchSlop();
        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
        originalWidth = DisplayUtils.getScreenWidth(context);
        originalHeight = DisplayUtils.getScreenHeight(context);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);


        setTouchInterceptor(new BallTouchListener());
        int orientation = context.getResources().getConfiguration().orientation;
        // The saved orientation defaults to portrait. When it differs from the current one, ballY
        // is rescaled by the side ratio: at 2400x1080 in landscape, ballY 1000 becomes 1000 *
        // 1080/2400 = 450, while portrait multiplies by the inverse ratio.
        if (new PrefStore(context).getInt("screen_orientation", Configuration.ORIENTATION_PORTRAIT) != orientation) {
            screenWidth = DisplayUtils.getScreenWidth(context); // 旋屏时刻获取准确的屏幕size
            screenHeight = DisplayUtils.getScreenHeight(context);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ballY = (int) (ballY * (originalWidth > originalHeight ? originalHeight * 1.0f / originalWidth : originalWidth * 1.0f / originalHeight));
            } else {
                ballY = (int) (ballY * (originalWidth > originalHeight ? originalWidth * 1.0f / originalHeight : originalHeight * 1.0f / originalWidth));
            }

            // Any X other than 0 moves to the right edge, so the ball keeps its side.
            ballX = ballX == 0 ? 0 : screenWidth - ballSize;
        }
        new PrefStore(context).putInt("screen_orientation", orientation);
    }

    /**
     * Stores the spot as "x,y" under ballName so a later construction can restore it, then
     * schedules transparency after collapseDelay.
     */
    public final void adsorbBall() {
        Logger2.debug("AT.FloatPopupView", "#adsorptionFloatBall");
        moveBall(ballX, ballY);

        Logger2.debug("AT.FloatPopupView", "mBallName = " + ballName + " , xy=" + ballX + "," + ballY);

        // 保存吸附的位置
        new PrefStore(AssistantZygoteProvider.getCurrentActivity()).putString(ballName, ballX + "," + ballY);
        stage = 1;
        sendStageDelayed(2, collapseDelay);
    }

    public Activity getTopActivity2() {
        return AssistantZygoteProvider.getCurrentActivity();
    }

    /**
     * Clears message codes 1 to 5, so at most one step scheduled by sendStageDelayed stays
     * pending.
     */
    public void removeMessages() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
    }

    /**
     * Centers the ball on rawY while keeping it between the status bar and the screen bottom. With
     * ballSize 120, screenHeight 2400 and a status bar of 60: rawY 100 gives 40, raised to 60;
     * rawY 2300 gives 2240, above 2220, so ballY = 2280.
     */
    public final void adjustEdgeY(int rawY) {
        Logger2.debug("AT.FloatPopupView", "#adjustShowEdgeY");
        int minY = DisplayUtils.getStatusBarHeight();
        if (rawY - ballSize / 2 < minY) {
            ballY = minY;
        } else if (rawY - ballSize / 2.0f > screenHeight - 3 * ballSize / 2.0f) {
            ballY = screenHeight - ballSize;
        } else {
            ballY = rawY - ballSize / 2;
        }
    }

    /**
     * Uses the stored ballX, not the position of a drag in progress.
     */
    public boolean isOnLeft() {
        return ballX < (screenWidth / 2);
    }

    /**
     * Only the image is translated half a ball past the edge, while the window stays put; the next
     * down touch resets the translation.
     */
    private void hiddenFloatBall() {
        if (ballView == null) {
            return;
        }
        Logger2.debug("AT.FloatPopupView", "#hiddenFloatBall");

        if (isOnLeft()) {
            ballView.setTranslationX(-ballSize / 2);
        } else {
            ballView.setTranslationX(ballSize / 2);
        }
        stage = 3;
        onBallStage(stage);
    }

    public final void makeTransparent() {
        Logger2.debug("AT.FloatPopupView", "#transparentFloatBall");
        if (container != null) {
            container.setAlpha(0.5f);
        }
        stage = 2;
        sendStageDelayed(3, hideDelay);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        Logger2.info("AT.FloatPopupView", "update x = " + x + " , y = " + y);
        super.update(x, y, width, height);
    }

    /**
     * The pending step is dropped first, so a new schedule replaces the old one rather than adding
     * to it. The message code names the step: 1 adsorb, 2 transparent, 3 hide.
     */
    public void sendStageDelayed(int ballStage, long delayTime) {
        Logger2.debug("AT.FloatPopupView", "#delayControlBall ballStage = " + ballStage + ", delayTime = " + delayTime);
        removeMessages();
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = ballStage;
        handler.sendMessageDelayed(message, delayTime);
    }

    /**
     * 显示悬浮球菜单
     */
    public abstract void showMenu();

    public abstract void onBallStage(int stage);

    /**
     * On the right side, with a navigation bar and display rotation 270, x is shifted by the bar
     * height. No current activity counts as rotation 0.
     */
    public void moveBall(int x, int y) {
        if (!isOnLeft()) {
            if (DisplayUtils.hasNavigationBar()) {
                int rotation;
                Activity activity = AssistantZygoteProvider.getCurrentActivity();

                if (activity == null) {
                    rotation = 0;
                } else {
                    rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                }
                if (rotation == Surface.ROTATION_270) {
                    x += DisplayUtils.getNavigationBarHeight();
                }
            }
        }
        update(x, y, ballSize, ballSize);
    }



    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (menu != null && menu.isShowing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    adsorbBall();
                    break;
                case 2:
                    makeTransparent();
                    break;
                case 3:
                    hiddenFloatBall();
                    break;
                default:
                    break;
            }
        }
    };

    public static int getTouchSlop(AbstractFloatBall ball) {
        return ball.touchSlop;
    }

    /**
     * Set as the popup's touch interceptor; returning true consumes every event.
     */
    public class BallTouchListener implements View.OnTouchListener{

        public float downX;
        public float downY;
        public float rawX;
        public float rawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            this.rawX = event.getRawX();
            this.rawY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // In stage 4 a down only records the start point and skips the restore, the
                    // timer cancel and onBallStage(6).
                    if (stage == 4) {
                        break;
                    }
                    if (ballView != null && ballView.getTranslationX() != 0) {
                        ballView.setTranslationX(0);
                    }
                    if (container != null && container.getAlpha() != 1.0f) {
                        container.setAlpha(1.0f);
                    }
                    removeMessages();
                    // Stage 6 is passed to subclasses but never stored.
                    onBallStage(6);
                    break;
                case MotionEvent.ACTION_UP:
                    removeMessages();
                    // After a drag, the ball snaps to the side nearer the finger and adsorb is
                    // queued after adsorbDelay.
                    if (stage == 5) {
                        if (rawX < (screenWidth / 2.0)) {
                            ballX = 0;
                        } else {
                            ballX = screenWidth - ballSize;
                        }
                        adjustEdgeY((int) event.getRawY());
                        sendStageDelayed(1, adsorbDelay);
                    }
                    float dx = downX - rawX;
                    float dy = downY - rawY;
                    // Travel under the slop on both axes counts as a tap. On a hidden ball the tap
                    // only wakes it and queues transparency. Otherwise the menu opens and adsorb
                    // runs at once, replacing any pending step.
                    if (Math.abs(dx) < getTouchSlop(AbstractFloatBall.this) && Math.abs(dy) < getTouchSlop(AbstractFloatBall.this)) {
                        if (stage == 3) {
                            stage = 4;
                            sendStageDelayed(2, collapseDelay);
                        } else {
                            showMenu();
                            snapBall(AbstractFloatBall.this);
                        }

                    }
                    if (stage != 4) {
                        stage = 4;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A hidden ball ignores moves and never enters stage 5.
                    if (stage == 3) {
                        break;
                    }
                    // The ball is centered under the finger, pinned below the status bar near the
                    // top and one ball above the bottom near the end. ballX and ballY stay
                    // unchanged until the release.
                    if (rawY < ballSize / 2.0) {
                        moveBall((int) (event.getRawX() - ballSize / 2), DisplayUtils.getStatusBarHeight());
                    } else if (rawY > (screenHeight - ballSize / 2.0)) {
                        moveBall((int) (event.getRawX() - ballSize / 2), screenHeight - ballSize);
                    } else {
                        moveBall((int) (event.getRawX() - ballSize / 2), (int) (event.getRawY() - ballSize / 2));
                    }
                    removeMessages();
                    stage = 5;
                    break;
                default:

            }
            return true;
        }
    }

    public static void snapBall(AbstractFloatBall ball) {
        ball.adsorbBall();
    }
}
