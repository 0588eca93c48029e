/*
 * GridView that, when its layout height is wrap_content, measures with a very large AT_MOST
 * height. It then reports the full height of all its rows instead of scrolling.
 */
package com.solvano.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class TataGridView extends GridView {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Shifting right by one keeps the value within the bits MeasureSpec reserves for the
            // size, which the two mode bits would otherwise overwrite.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1,
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public TataGridView(Context context) {
        super(context);
    }

    public TataGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
