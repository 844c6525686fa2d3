/*
 * Base model for one entry in the floating assistant menu: it holds display data read from JSON,
 * decides whether its badge should show, and handles clicks. parseJson fills the shared fields and
 * passes the raw params string to parseParams, which subclasses override. Badge state lives in
 * PrefStore under keys built from key plus a suffix. setLastShowingBadgeView stamps when a badge
 * appears, recordClick marks the click and counts it for today, and needShowBadge reads both.
 * handleClick debounces, calls recordClick, then reports the click to stats; subclasses mostly
 * override recordClick to perform their real action.
 */
package assistant.item;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;

import assistant.touch.util.StatsHelper;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistiveItem {

    private static final String TAG = "AT.AssistiveItem";

    /**
     * 唯一ID
     */
    public String uid;

    /**
     * 要显示的文案
     */
    public String funcTitle;
    /**
     * 要显示的描述
     */
    public String funcDesc;

    /**
     * 显示成icon的url
     */
    public String iconUrl;

    /**
     * 上次点击的时间
     */
    public long lastClickTime;
    /**
     * 角标在两次展示的最小间隔时间
     */
    public long badgeViewInterval = 0;
    /**
     * 角标在一天内可展示的最大次数
     */
    public int badgeViewCountInDay = 1;
    /**
     * key值
     */
    public String key;
    /**
     * 显示成icon的Resource
     */
    public int iconRes = R.drawable.at_item_skip_icon;
    /**
     * String resource used by getFuncTitle when no server title is set; subclasses assign it in
     * their constructors.
     */
    public int titleRes;
    /**
     * 排序
     */
    public int sort;
    /**
     * Raw params string from the last parseJson; it is an empty string when the JSON had no
     * params.
     */
    public String params;
    /**
     * True while the badge is on screen; setLastShowingBadgeView sets it, and recordClick clears
     * it after counting the click.
     */
    public boolean isLastShowingBadgeView = false;

    /**
     * Prefers the server title, otherwise loads titleRes. If that lookup throws, for example
     * because titleRes is still 0, it returns an empty string.
     */
    public String getFuncTitle(Context context) {
        if (!TextUtils.isEmpty(funcTitle)) {
            return funcTitle;
        }
        try {
            return context.getResources().getString(titleRes);
        } catch (Exception e) {
            Logger2.debug(TAG, key + "#getFuncTitle e = " + e);
            return "";
        }
    }

    /**
     * Hook for item-specific params; the base does nothing. A JSONException thrown here is caught
     * and logged by parseJson.
     */
    public void parseParams(Context context, String sParams) throws JSONException {
    }

    public void parseJson(Context context, JSONObject json) {
        try {
            // optString without a fallback yields an empty string when uid is missing, which makes
            // isValid fail.
            uid = json.optString("uid");
            sort = json.optInt("sort", sort);
            funcTitle = json.optString("funcBallTitle", funcTitle);
            funcDesc = json.optString("funcBallDesc", funcDesc);

            iconUrl = json.optString("iconUrl", iconUrl);

            badgeViewCountInDay = json.optInt("viewCount", badgeViewCountInDay);
            // viewInterval is given in minutes and stored in milliseconds, so 30 becomes 30 ×
            // 60000 = 1,800,000. The fallback converts the current value back to minutes, so the
            // value is kept if the JSON value cannot be read as a number.
            if (json.has("viewInterval")) {
                badgeViewInterval = json.optLong("viewInterval", badgeViewInterval / TimeUnit.MINUTES.toMillis(1)) * TimeUnit.MINUTES.toMillis(1);
            }

            params = json.optString("params");

            // Without params the subclass hook is skipped, and its fields keep their constructor
            // defaults.
            if (TextUtils.isEmpty(params)) {
                return;
            }

            parseParams(context, params);

        } catch (JSONException e) {
            Logger2.error(TAG, String.format("%s#parseJson e = %s", key, e));
        }
    }

    /**
     * A badge shows until the user clicks it after it was last shown. After a click it stays
     * hidden for badgeViewInterval ms, counted from the last show. After that it shows only while
     * today's count of badged clicks is below badgeViewCountInDay.
     */
    public boolean needShowBadge(Context context) {
        PrefStore prefStore = AssistantHelper.createStorage();
        boolean hasClicked = prefStore.getBoolean(key + "_clicked", false);

        Logger2.info(TAG, "%s#needShowBadgeView hasClicked = %s", getFuncTitle(context), hasClicked);

        if (!hasClicked) {
            return true;
        }
        long showLastTimestamp = prefStore.getLong(key + "_show_ts", 0L);

        Logger2.info(TAG, "%s#needShowBadgeView showLastTimestamp = %s differ = %s badgeViewInterval = %s",
                getFuncTitle(context),
                showLastTimestamp, (System.currentTimeMillis() - showLastTimestamp), badgeViewInterval);
        // The first condition ignores a stored timestamp in the future, so a clock set backwards
        // does not hide the badge.
        if (System.currentTimeMillis() > showLastTimestamp &&
                System.currentTimeMillis() - showLastTimestamp < badgeViewInterval) {

            Logger2.info(TAG, "%s#needShowBadgeView return false cause of badgeViewInterval illegal", getFuncTitle(context));
            return false;
        }
        // The record is the formatted day with its trailing comma, followed by one S per badged
        // click. A value of '<day>,SS' therefore gives a count of 2, and a record from another day
        // counts as 0.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd,", Locale.getDefault());
        String currentDate = dateFormat.format(new Date());
        String recorded = prefStore.getString(key + "_show_r", "");
        int showCount = 0;
        String[] showList;
        if (!TextUtils.isEmpty(recorded) && recorded.contains(currentDate) &&
                (showList = recorded.split(",")).length == 2) {
            showCount = showList[1].length();
        }

        Logger2.info(TAG, "%s#needShowBadgeView showCount = %s badgeViewCountInDay = %s", getFuncTitle(context), showCount, badgeViewCountInDay);
        if (showCount >= badgeViewCountInDay) {

            Logger2.info(TAG, "%s#needShowBadgeView return false cause of badgeViewCountInDay illegal", getFuncTitle(context));
            return false;
        }

        Logger2.info(TAG, "%s#needShowBadgeView return true");
        return true;
    }

    public void reportShow(Context context) {
        StatsHelper.reportShow(context, key, null);
    }

    public boolean isValid(Context context) {
        return !TextUtils.isEmpty(uid) && sort >= 0;
    }

    /**
     * Clicks within 200 ms of the previous accepted click are dropped. The time is updated before
     * recordClick runs.
     */
    public void handleClick(Context context) {
        if (System.currentTimeMillis() - lastClickTime < 200) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Logger2.info(TAG, "#handleClick sort = %s title = %s", sort, getFuncTitle(context));
        recordClick(context);
        StatsHelper.reportClick(context, key, null);
    }

    /**
     * Always sets the clicked flag, which turns on the interval and daily checks in needShowBadge.
     * If the badge was showing, it appends one S to today's record, or starts a fresh record when
     * the stored day differs. It then clears the showing flag so one display is counted only once.
     */
    public boolean recordClick(Context context) {
        PrefStore prefStore = AssistantHelper.createStorage();
        prefStore.putBoolean(key + "_clicked", true);

        Logger2.info(TAG, "#handleClick isLastShowingBadgeView = %s title = %s", isLastShowingBadgeView, getFuncTitle(context));
        if (isLastShowingBadgeView) {
            String recorded = prefStore.getString(key + "_show_r", "");

            Logger2.info(TAG, "%s#recordShown recorded = %s ts = %s", getFuncTitle(context), recorded, System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd,", Locale.getDefault());
            String currentDate = dateFormat.format(new Date());

            if (!TextUtils.isEmpty(recorded) && recorded.contains(currentDate)) {
                prefStore.putString(key + "_show_r", recorded + "S");
            } else {
                prefStore.putString(key + "_show_r", "" + currentDate + "S");
            }

            isLastShowingBadgeView = false;
        }


        return true;
    }

    /**
     * Only a change from false to true stamps the show time and clears the clicked flag, so
     * repeated true calls while the badge is visible do not restart the interval.
     */
    public void setLastShowingBadgeView(boolean isLastShowingBadgeView) {

        PrefStore prefStore = AssistantHelper.createStorage();

        if (isLastShowingBadgeView && !this.isLastShowingBadgeView) {
            prefStore.putLong(key + "_show_ts", System.currentTimeMillis());
            prefStore.putBoolean(key + "_clicked", false);
        }
        this.isLastShowingBadgeView = isLastShowingBadgeView;
    }

    public String getFuncDesc() {
        return funcDesc;
    }

    public void loadIcon(@NonNull Context context, @NonNull final ImageView iv) {
        loadIcon(context, iv, true);
    }

    /**
     * Sets the local drawable first so something is visible at once. When iconUrl is set, Glide
     * then loads it with iconRes as the placeholder, circle-cropped unless needCircleCrop is
     * false.
     */
    public void loadIcon(@NonNull Context context, @NonNull final ImageView iv, boolean needCircleCrop) {

        if (iconRes != 0) {
            iv.setImageResource(iconRes);
        }

        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }

        if(needCircleCrop) {
            Glide.with(context).load(iconUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(iconRes).dontAnimate().into(iv);
        } else {
            Glide.with(context).load(iconUrl).placeholder(iconRes).dontAnimate().into(iv);
        }
    }

    /**
     * Orders items by ascending sort, and items with equal sort by descending uid. Sorts 1 and 3
     * give -2, so the first item comes first. Uids "4" and "5" with the same sort put "5" first.
     * Both arguments are cast to AssistiveItem.
     */
    public static class ItemComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            AssistiveItem a1 = (AssistiveItem) o1;
            AssistiveItem a2 = (AssistiveItem) o2;
            if (a1.sort == a2.sort) {
                return a2.uid.compareTo(a1.uid);
            }
            return a1.sort - a2.sort;
        }
    }

}
