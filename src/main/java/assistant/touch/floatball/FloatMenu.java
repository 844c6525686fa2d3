/*
 * Popup menu that lists entry items from EntranceManager in a horizontal RecyclerView next to the
 * float ball. The constructor builds the view tree and adapter once. Each showAt fetches the items
 * again, orders them for the ball's side, resizes the window to the item count, shows it over the
 * activity's decor view and reports a show for each item.
 */
package assistant.touch.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.util.Registry;
import com.talnero.common.settings.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import assistant.touch.adapter.BallAdapter;
import assistant.touch.decoration.SpacingDecoration;
import assistant.item.AssistiveItem;
import assistant.touch.manager.EntranceManager;
import assistant.touch.util.DisplayUtils;

public class FloatMenu extends PopupWindow {

    public static final int ITEM_WIDTH = DisplayUtils.dp2px(50);
    public static final int MENU_HEIGHT = DisplayUtils.dp2px(71);
    public static final int ITEM_SPACING = DisplayUtils.dp2px(4);
    public static final int MENU_PADDING = DisplayUtils.dp2px(20);



    public List<AssistiveItem> items = new ArrayList<>();

    /**
     * Side used by the last showAt, compared with the next request to decide on reversing.
     */
    public String direction = "left";
    public RecyclerView recyclerView;

    public BallAdapter adapter;

    public FloatMenu(Context context) {
        super();
        // With no context the constructor returns before building anything, so recyclerView and
        // adapter stay null.
        if(context == null) {
            return;
        }
        FrameLayout contentView = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerView(context);
        contentView.setBackground(Registry.getContext().getResources().getDrawable(R.drawable.pop_menu_bg));
        contentView.addView(recyclerView, lp);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        HashMap<String, Integer> intervalMap = new HashMap<>();

        intervalMap.put("right_decoration", ITEM_SPACING);

        recyclerView.addItemDecoration(new SpacingDecoration(intervalMap));

        recyclerView.setLayoutManager(layoutManager);
        items = EntranceManager.getInstance().getMenuItems();
        adapter = new BallAdapter(context, items);



        // Empty header and footer views, each ITEM_SPACING wide, pad both ends of the list.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ITEM_SPACING, FrameLayout.LayoutParams.MATCH_PARENT));
        adapter.headerView = frameLayout;

        FrameLayout frameLayout2 = new FrameLayout(context);
        frameLayout2.setLayoutParams(new FrameLayout.LayoutParams(ITEM_SPACING, FrameLayout.LayoutParams.MATCH_PARENT));
        adapter.footerView = frameLayout2;

        adapter.clickListener = new BallAdapter.ClickListener() {
        };

        recyclerView.setAdapter(adapter);


        setContentView(contentView);

        setWidth(computeWidth());
        setHeight(MENU_HEIGHT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Up to four items the width is n item widths, n - 1 gaps and the padding; beyond four it is
     * four items plus a quarter item. In dp, 3 items give 150 + 8 + 20 = 178 and 6 items give 200
     * + 12.5 + 12 + 20 = 244.5. An empty list gets one item width.
     */
    public int computeWidth(){
        if (items.size() == 0){
            return ITEM_WIDTH;
        }
        return items.size() > 4 ? ITEM_WIDTH * 4 + ITEM_WIDTH / 4 + ITEM_SPACING * 3 + MENU_PADDING : ITEM_WIDTH * items.size() + ITEM_SPACING * (items.size() - 1) + MENU_PADDING;
    }

    /**
     * isShowLeft says which side the ball sits on; xPos and yPos are window coordinates.
     */
    public void showAt(Activity activity, boolean isShowLeft, int xPos, int yPos) {
        Logger2.debug("AT.FloatPopupMenu", "#showAtLocation isShowLeft =" + isShowLeft + ", x = " + xPos + " , y = " + yPos);
        setWidth(computeWidth());
        setHeight(MENU_HEIGHT);
        String direction = isShowLeft ? "left" : "right";
        items = EntranceManager.getInstance().getMenuItems();
        List<AssistiveItem> list = items;
        // Reverses the fetched list in place when the side changed since the last call.
        if (!TextUtils.equals(direction, this.direction)) {
            Collections.reverse(list);
        }

        this.direction = direction;
        adapter.items = list;
        adapter.notifyDataSetChanged();
        // With four or more items, the left side scrolls to the first position and the right side
        // to the last.
        if (items.size() >= 4) {
            if (isShowLeft) {
                recyclerView.scrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(items.size() - 1);
            }
        }
        // Same rotation-270 navigation bar shift as moveBall in the ball; no current activity
        // counts as rotation 0.
        if (DisplayUtils.hasNavigationBar()) {
            int rotation;
            Activity a = AssistantZygoteProvider.getCurrentActivity();
            if (a == null) {
                rotation = 0;
            } else {
                rotation = a.getWindowManager().getDefaultDisplay().getRotation();
            }
            if (rotation == Surface.ROTATION_270) {
                xPos += DisplayUtils.getNavigationBarHeight();
            }
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, xPos, yPos);
        for (AssistiveItem info : items) {
            info.reportShow(activity.getApplicationContext());
        }
    }

    public int getMenuHeight() {
        return MENU_HEIGHT;
    }

    public List<AssistiveItem> getItems() {
        return items;
    }
}
