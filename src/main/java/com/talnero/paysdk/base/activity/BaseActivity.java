package com.talnero.paysdk.base.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talnero.paysdk.R;

/**
 * The pay screens' frame: a title bar (back, left and right texts or icons, close), the screen's
 * own layout (getLayoutId) below it, and a loading and an error view over that.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected int managerKey;
    protected View contentView;
    private View titleBar;
    private ViewGroup content;

    protected abstract int getLayoutId();

    /** The title bar's colour resource. */
    protected int getThemeColor() {
        return R.color.sp_color_2f9cf6;
    }

    /** 0: the title bar shows. */
    protected int getTitleBarMode() {
        return 0;
    }

    public boolean isBackable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_base_activity);
        titleBar = findViewById(R.id.sp_title_bar);
        titleBar.setBackgroundResource(getThemeColor());
        setTitleBarVisible(getTitleBarMode() == 0);
        content = findViewById(R.id.sp_content);
        content.addView(LayoutInflater.from(this).inflate(getLayoutId(), content, false), 0);
        findViewById(R.id.return_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBackable()) {
                    onBackPressed();
                }
            }
        });
    }

    public void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean visible) {
        setTitleBarVisible(visible);
    }

    public void setStatusBarVisible(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setStatusColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /** The title bar's background. */
    public void setBackground(Drawable drawable) {
        titleBar.setBackground(drawable);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitleText(title == null ? "" : title.toString());
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.sp_title_text)).setText(title);
    }

    private void setBarText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setBarIcon(int id, int icon) {
        TextView view = findViewById(id);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        view.setVisibility(View.VISIBLE);
    }

    public void setLeftText(String text) {
        setBarText(R.id.left_textview, text);
    }

    public void setNavLeft(String text) {
        setLeftText(text);
    }

    public void setLeftIcon(int icon) {
        setBarIcon(R.id.return_view, icon);
    }

    public void setRightText(String text) {
        setBarText(R.id.right_textview, text);
    }

    public void setNavRight(String text) {
        setRightText(text);
    }

    public void setRightIcon(int icon) {
        setBarIcon(R.id.right_button, icon);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        findViewById(R.id.return_view).setOnClickListener(listener);
        findViewById(R.id.left_textview).setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        findViewById(R.id.right_textview).setOnClickListener(listener);
        findViewById(R.id.right_button).setOnClickListener(listener);
    }

    public void setCloseVisible(boolean visible) {
        findViewById(R.id.sp_close_view).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        findViewById(R.id.sp_close_view).setOnClickListener(listener);
    }

    public void showErrorView() {
        findViewById(R.id.sp_error_view).setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        findViewById(R.id.sp_loading_view).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.sp_loading_view).setVisibility(View.GONE);
    }

    public void setLoadingText(String text) {
        ((TextView) findViewById(R.id.sp_loading_text)).setText(text);
    }
}
