/*
 * Row of small bar indicators that shows which page of a ViewPager is selected. buildDots
 * recreates all bars from a count and a current index, while selectDot only recolours the existing
 * bars, so page changes after bindViewPager create no views.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.solvano.heyfive.R;

public class SlidePositionLinearLayout extends LinearLayout {

    private int itemWidth;
    private int itemHeight;

    /**
     * Each bar is itemWidth by itemHeight, with a half-width gap before every bar except the
     * first; with dp10 bars, three bars span 10 + 15 + 15 = 40dp. A current index outside
     * 0..count-1 leaves every bar unhighlighted.
     */
    private void buildDots(int count, int current) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = new View(getContext());
            LayoutParams params = new LayoutParams(itemWidth, itemHeight);
            if (i == current)
                view.setBackgroundColor(getResources().getColor(R.color.title_color));
            else
                view.setBackgroundColor(getResources().getColor(R.color.tata_hint_45));
            if (i != 0)
                params.leftMargin = itemWidth / 2;
            view.setLayoutParams(params);
            addView(view);
        }
    }

    private void setupLayout() {
        itemWidth = (int) getResources().getDimension(R.dimen.dp10);
        itemHeight = (int) getResources().getDimension(R.dimen.dp2);
        // Replaces any layout params from XML with full width and one bar's height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public SlidePositionLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    public SlidePositionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public SlidePositionLinearLayout(Context context) {
        super(context);
        setupLayout();
    }

    public void bindViewPager(ViewPager viewPager, int total, int position) {
        buildDots(total, position);
        // Each call adds another listener, and listeners from earlier calls keep recolouring this
        // view.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Takes position before total, the reverse of bindViewPager's argument order.
     */
    public void updateIndicators(int position, int total) {
        buildDots(total, position);
    }

    private void selectDot(int idx) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (i == idx)
                v.setBackgroundColor(getResources().getColor(R.color.title_color));
            else
                v.setBackgroundColor(getResources().getColor(R.color.tata_hint_45));
        }
    }

}
