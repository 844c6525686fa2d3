package assistant.touch.util;

import android.content.Context;
import android.content.res.Resources;

import com.talnero.ads.common.utils.DensityUtils;
import com.talnero.common.settings.PrefStore;

/** The screen and system bars the balls are placed on, and the balls' saved places. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dp2px(int dp) {
        return DensityUtils.dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        return systemSize("status_bar_height");
    }

    public static boolean hasNavigationBar() {
        int id = Resources.getSystem().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && Resources.getSystem().getBoolean(id);
    }

    public static int getNavigationBarHeight() {
        return systemSize("navigation_bar_height");
    }

    private static int systemSize(String name) {
        int id = Resources.getSystem().getIdentifier(name, "dimen", "android");
        return id > 0 ? Resources.getSystem().getDimensionPixelSize(id) : 0;
    }

    /** The x of the ball's place, kept as "x,y" under its name (def when none is kept). */
    public static int getSavedX(Context context, String name, String def) {
        return savedPlace(context, name, def, 0);
    }

    public static int getSavedY(Context context, String name, String def) {
        return savedPlace(context, name, def, 1);
    }

    private static int savedPlace(Context context, String name, String def, int index) {
        try {
            return Integer.parseInt(new PrefStore(context).getString(name, def).split(",")[index].trim());
        } catch (RuntimeException e) {
            return Integer.parseInt(def.split(",")[index]);
        }
    }
}
