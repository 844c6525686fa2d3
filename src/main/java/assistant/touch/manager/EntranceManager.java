package assistant.touch.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.sunit.assistanttouch.openapi.AssistantHelper;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.cloudconfig.CloudConfigManager;
import com.talnero.common.settings.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import assistant.item.AssistiveItem;
import assistant.item.EntranceItem;
import assistant.item.ExternalPromoteItem;
import assistant.item.IntentItem;
import assistant.item.MoreItem;
import assistant.item.PromoteItem;
import assistant.item.ShareItem;
import assistant.item.UpdateItem;
import assistant.touch.floatball.MainFloatBall;
import assistant.touch.floatball.PromoteFloatBall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The assistant's items, from the cloud config's "assistant_items" (a JSON array of items, each
 * made by its uid: 0 the ball, 1 share, 2 more, 3 promote, 4 intent, 100 the promote ball), and
 * the balls that show them over the activity in front.
 */
public class EntranceManager {
    public static final String CONFIG_KEY = "assistant_items";
    private static final String TAG = "AT.EntranceManager";
    private static final EntranceManager INSTANCE = new EntranceManager();

    private List<AssistiveItem> items = new ArrayList<>();
    private List<AssistiveItem> menuItems = new ArrayList<>();
    private EntranceItem entranceItem;
    private ExternalPromoteItem promoteItem;
    private long loadTime;
    private WeakReference<Activity> ballActivity = new WeakReference<>(null);

    public static EntranceManager getInstance() {
        return INSTANCE;
    }

    /** When the config's portal changes, the items are read again and the balls shown anew. */
    public void init() {
        CloudConfigManager.getInstance().registerListener("common_config", (portal, values) ->
                new Handler(Looper.getMainLooper()).post(() -> {
                    loadItems();
                    Activity front = AssistantZygoteProvider.getCurrentActivity();
                    if (front != null) {
                        releaseBalls(front);
                        showBalls(front);
                    }
                }));
    }

    /** The items of the config (the ball's and the promote ball's aside). */
    public List<AssistiveItem> getItems() {
        return items;
    }

    /** The items valid here, in their order: the menu's. */
    public List<AssistiveItem> getMenuItems() {
        return menuItems;
    }

    public EntranceItem getEntranceItem() {
        return entranceItem;
    }

    public ExternalPromoteItem getPromoteItem() {
        return promoteItem;
    }

    /** Shows the balls the items call for over the activity (once it is attached), instead of over another. */
    public void showBalls(final Activity activity) {
        Activity owner = ballActivity.get();
        if (owner != null && owner != activity) {
            releaseBalls(owner);
        }
        if (loadTime == 0) {
            loadItems();
        }
        ballActivity = new WeakReference<>(activity);
        activity.getWindow().getDecorView().post(() -> {
            if (activity != AssistantZygoteProvider.getCurrentActivity()) {
                return;
            }
            if (MainFloatBall.instance == null && entranceItem != null && entranceItem.isShow) {
                MainFloatBall ball = MainFloatBall.instance = new MainFloatBall();
                ball.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, ball.ballX, ball.ballY);
                ball.sendStageDelayed(2, ball.collapseDelay);
                entranceItem.reportShow(activity);
            }
            if (PromoteFloatBall.instance == null && promoteItem != null && promoteItem.isValid(activity)) {
                PromoteFloatBall.instance = new PromoteFloatBall();
                PromoteFloatBall.instance.show();
            }
        });
    }

    /** The balls over the activity go (with the ball's menu). */
    public void releaseBalls(Activity activity) {
        if (ballActivity.get() != activity) {
            return;
        }
        if (MainFloatBall.instance != null) {
            MainFloatBall.instance.menu.dismiss();
            MainFloatBall.instance.release();
        }
        if (PromoteFloatBall.instance != null) {
            PromoteFloatBall.instance.release();
        }
        ballActivity = new WeakReference<>(null);
    }

    /** A ball was tapped: the items are read again once the ball's dataRefreshInterval (s) has passed. */
    public void onBallClick(Context context) {
        if (entranceItem != null && System.currentTimeMillis() - loadTime > entranceItem.dataRefreshInterval * 1000) {
            loadItems();
        }
    }

    private void loadItems() {
        Context context = AssistantHelper.getContext();
        String config = CloudConfigManager.getInstance().getString(CONFIG_KEY, null);
        if (config == null) {
            return;
        }
        JSONArray array;
        try {
            array = new JSONArray(config);
        } catch (JSONException e) {
            Logger2.warn(TAG, "bad " + CONFIG_KEY + ": " + e);
            return;
        }
        List<AssistiveItem> parsed = new ArrayList<>();
        EntranceItem entrance = new EntranceItem();
        ExternalPromoteItem promote = null;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            AssistiveItem item = json == null ? null : create(json.optString("uid"));
            if (item == null) {
                Logger2.warn(TAG, "skipped item " + array.opt(i));
                continue;
            }
            item.parseJson(context, json);
            if (item instanceof EntranceItem) {
                entrance = (EntranceItem) item;
            } else if (item instanceof ExternalPromoteItem) {
                promote = (ExternalPromoteItem) item;
            } else {
                parsed.add(item);
            }
        }
        List<AssistiveItem> menu = new ArrayList<>();
        for (AssistiveItem item : parsed) {
            if (item.isValid(context)) {
                menu.add(item);
            }
        }
        Collections.sort(menu, new AssistiveItem.ItemComparator());
        items = parsed;
        menuItems = menu;
        entranceItem = entrance;
        promoteItem = promote;
        loadTime = System.currentTimeMillis();
    }

    private static AssistiveItem create(String uid) {
        switch (uid) {
            case "0":
                return new EntranceItem();
            case "1":
                return new ShareItem();
            case "2":
                return new MoreItem();
            case "3":
                return new PromoteItem();
            case "4":
                return new IntentItem();
            case "5":
                return new UpdateItem();
            case "100":
                return new ExternalPromoteItem();
            default:
                return null;
        }
    }
}
