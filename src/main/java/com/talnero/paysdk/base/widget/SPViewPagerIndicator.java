/*
 * Shows a row of dot images, one per page, with one dot drawn with the selected drawable and the
 * rest with the normal one. Attributes read at construction may replace both drawables and the dot
 * size and spacing. initIndicators builds the dots from those values, and setCurrentIndex only
 * restyles them, so it must be called after initIndicators.
 */
package com.talnero.paysdk.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnero.paysdk.R;
import com.talnero.ads.common.utils.DensityUtils;

public class SPViewPagerIndicator extends LinearLayout {

    /**
     * 轮播图下方小圆点
     */
    protected ImageView[] indicators;
    /**
     * 图片个数
     */
    protected int pageCount = 1;
    /**
     * 未选择的小圆点背景
     */
    private int normalResId = R.drawable.sp_common_view_pager_indicator_normal;
    /**
     * 被选择的小圆点背景
     */
    private int selectedResId = R.drawable.sp_common_view_pager_indicator_selected;
    /**
     * Default dot diameter in pixels, converted from 4dp and used for both width and height; a
     * layout attribute may replace it.
     */
    protected int circleWidth = DensityUtils.dpToPx(4);
    /**
     * Margin on each side of a dot, so two neighbouring dots sit twice this apart (6dp by
     * default).
     */
    protected int circleSpace = DensityUtils.dpToPx(3);

    public SPViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SPViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SPViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SPViewPageIndicatorAttr, defStyle, 0);
        if (a != null) {
            normalResId = a.getResourceId(R.styleable.SPViewPageIndicatorAttr_sp_vpi_normal, normalResId);
            selectedResId = a.getResourceId(R.styleable.SPViewPageIndicatorAttr_sp_vpi_select, selectedResId);
            circleWidth = (int) a.getDimension(R.styleable.SPViewPageIndicatorAttr_sp_vpi_circleWidth, circleWidth);
            circleSpace = (int) a.getDimension(R.styleable.SPViewPageIndicatorAttr_sp_vpi_circleSpace, circleSpace);
            a.recycle();
        }
    }

    /**
     * count must be at least 1, because the closing setCurrentIndex(0) reads the first dot.
     */
    public void initIndicators(int count) {
        pageCount = count;
        indicators = new ImageView[count];
        for (int i = 0; i < count; i++) {
            indicators[i] = new ImageView(getContext());
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(circleWidth, circleWidth);
            p.setMargins(circleSpace, 0, circleSpace, 0);
            indicators[i].setLayoutParams(p);
            addView(indicators[i]);
        }

        setCurrentIndex(0);
    }

    /**
     * Sets every dot back to the normal drawable, then marks one as selected; index must lie in
     * 0..pageCount-1.
     */
    public void setCurrentIndex(int index) {
        for (int i = 0; i < pageCount; i++) {
            indicators[i].setImageResource(normalResId);
        }
        indicators[index].setImageResource(selectedResId);
    }
}
