/*
 * Shows a full-screen bottom popup that lists UPI apps in pages of eight, and reports either the
 * chosen app or a plain dismissal to one listener. show builds the PopupWindow and hands the list
 * to AppPagerAdapter, which builds one AppGridAdapter per page and passes a single
 * AppSelectListener down to every cell. The click path and the dismiss path share the selected
 * flag and the dismissListener field: a pick sets selected and clears the listener before closing,
 * so no dismissal is reported after it.
 */
package com.talnero.paysdk.upi;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.R;
import com.talnero.paysdk.base.widget.SPViewPagerIndicator;
import com.talnero.paysdk.web.BridgeHost;

import java.util.ArrayList;
import java.util.List;

public class UpiAppListPopup {
    private PopupWindow popupWindow;
    private DismissListener dismissListener;
    private String callbackTag;
    private Activity activity;
    /**
     * Reset on every show; once true, it stops the dismiss path from also reporting onDismiss.
     */
    private boolean selected = false;
    /**
     * Static, so the one-second click guard is shared by every popup instance and is not reset per
     * show.
     */
    private static long lastClickTime;

    /**
     * Acts only on a popup that is still showing, then drops the reference, so a second call does
     * nothing.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * listener may be null, in which case a pick or dismissal only closes the popup; a null or
     * empty showCallback skips the JS callback.
     */
    public void show(Activity activity, List<UpiAppInfo> appList, String showCallback, DismissListener listener) {
        // Reset so a popup reused after a pick reports dismissals again.
        selected = false;
        dismissListener = listener;
        callbackTag = showCallback;
        this.activity = activity;
        View contentView = LayoutInflater.from(activity)
                .inflate(R.layout.sp_layout_upi_app_list, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView closeIv = contentView.findViewById(R.id.closeIv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!selected && dismissListener != null) {
                    dismissListener.onDismiss();
                    dismissListener = null;
                }
            }
        });

        ViewPager viewPager = contentView.findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(1);
        AppPagerAdapter pagerAdapter = new AppPagerAdapter(activity, appList);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setListener(new AppSelectListener() {
            @Override
            public void onAppSelected(UpiAppInfo appInfo) {
                // Based on uptime; since lastClickTime starts at 0, the first click passes once
                // the device has been up for more than a second.
                long sinceLastClick = SystemClock.uptimeMillis() - lastClickTime;
                // For example, a click 400 ms after the last accepted one is logged and dropped
                // without updating lastClickTime, so the window always counts from the last
                // accepted click.
                if (sinceLastClick < 1000) {
                    Logger2.log("SPUPIAppListHelper", "repeat click " + sinceLastClick);
                    return;
                }
                lastClickTime = SystemClock.uptimeMillis();
                // Set before dismissPopup so the dismiss listener sees the pick and skips
                // onDismiss.
                selected = true;
                if (dismissListener != null) {
                    dismissListener.onAppSelected(appInfo);
                    // Cleared so that no later select or dismiss can notify the caller a second
                    // time.
                    dismissListener = null;
                }
                dismissPopup();
            }
        });

        final SPViewPagerIndicator indicator = contentView.findViewById(R.id.viewPagerIndicator);

        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        // Creates one indicator per page, as counted by getCount, so 17 apps give 3.
        indicator.initIndicators(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Focusable, with a background drawable set, so the popup takes key events such as Back;
        // outside touches are not allowed to close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable();
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.sp_pop_window_from_bottom_anim);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Detaches the page listener, which holds the indicator, before reporting the
                // outcome.
                viewPager.removeOnPageChangeListener(pageChangeListener);
                // Reports a dismissal only when no app was picked and a listener is still
                // attached.
                if (!selected && dismissListener != null) {
                    dismissListener.onDismiss();
                    dismissListener = null;
                }
            }
        });
        // Anchored at the bottom of the activity's decor view, with the animation style set above
        // applied on show.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        popupWindow.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removes itself first, so the callback runs after the first layout only
                        // and not on every later one.
                        popupWindow.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Fires only when the tag is non-empty and the activity is a BridgeHost,
                        // passing an empty string as the argument.
                        if (!TextUtils.isEmpty(callbackTag)) {
                            if (UpiAppListPopup.this.activity instanceof BridgeHost) {
                                Logger2.log("SPUPIAppListHelper", "PopupWindow call mShowCallback");
                                ((BridgeHost) UpiAppListPopup.this.activity).runJsCallback(callbackTag, "");
                            }
                        }
                    }
                }
        );
    }
    /**
     * Splits the full list into pages of eight and builds each page as a grid. Each page's grid
     * takes the listener this adapter holds at the moment that page is built.
     */
    public static class AppPagerAdapter extends PagerAdapter {
        private List<UpiAppInfo> apps;
        private Context context;
        private AppSelectListener listener;

        public AppPagerAdapter(Context context, List<UpiAppInfo> apps) {
            this.context = context;
            this.apps = apps;
        }

        public void setListener(AppSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // A null list counts as size 0 and gives 0 pages; 8 apps give 1 page and 9 give 2.
            int size = apps != null ? apps.size() : 0;
            // Eight apps per page, rounded up.
            return (size + 8 - 1) / 8;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without a parent and then added to the container by hand, as PagerAdapter
            // expects.
            View layout = LayoutInflater.from(context).inflate(R.layout.sp_layout_upi_app_page, null);
            GridView gridView = layout.findViewById(R.id.gridView);
            AppGridAdapter gridAdapter = new AppGridAdapter(context, getPageApps(position));
            gridAdapter.setListener(listener);
            gridView.setAdapter(gridAdapter);
            container.addView(layout);
            return layout;
        }

        /**
         * Page p covers indices p*8 through p*8+7, cut off at the end of the list: with 10 apps,
         * page 1 holds indices 8 and 9. Returns null for a null or empty list, which
         * AppGridAdapter treats as having no items.
         */
        public List<UpiAppInfo> getPageApps(int pagePosition) {
            if (apps == null || apps.size() <= 0) {
                return null;
            }

            int startIndex;
            startIndex = pagePosition * 8;

            List<UpiAppInfo> pageApps = new ArrayList<>();
            for (int i = startIndex; i < startIndex + 8; i++) {
                if (i >= apps.size()) {
                    break;
                }
                pageApps.add(apps.get(i));
            }

            return pageApps;
        }
    }

    public static class AppGridAdapter extends BaseAdapter {
        private List<UpiAppInfo> apps;
        private Context context;
        private AppSelectListener listener;

        public AppGridAdapter(Context context, List<UpiAppInfo> apps) {
            this.context = context;
            setApps(apps);
        }

        public void setListener(AppSelectListener listener) {
            this.listener = listener;
        }

        public void setApps(List<UpiAppInfo> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return apps != null ? apps.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return apps != null ? apps.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder viewHolder;
            View itemView;
            // Reuses the row view and its holder when the grid passes one back, so findViewById
            // runs only on a fresh inflation.
            if (convertView == null) {
                itemView = LayoutInflater.from(context)
                        .inflate(R.layout.sp_item_upi_app_list, null);
                viewHolder = new AppViewHolder(itemView);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (AppViewHolder) itemView.getTag();
            }

            viewHolder.bind(apps.get(position), context);

            // Set again on every getView call, so a recycled view reports the app now at this
            // position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAppSelected(apps.get(position));
                    }
                }
            });

            return itemView;
        }

        public static class AppViewHolder {
            public TextView nameView;
            public ImageView iconView;

            public AppViewHolder(View view) {
                nameView = view.findViewById(R.id.nameTv);
                iconView = view.findViewById(R.id.iconIv);
            }

            public void bind(UpiAppInfo info, Context context) {
                nameView.setText(info.getName());
                iconView.setImageDrawable(info.getIcon());
            }
        }
    }

    /**
     * Extends AppSelectListener so that one object handles both outcomes; show uses it as the
     * single target for a pick or a dismissal.
     */
    public interface DismissListener extends AppSelectListener {
        void onDismiss();
    }
    public interface AppSelectListener {
        void onAppSelected(UpiAppInfo info);
    }
}
