/*
 * TextView that keeps the last listener passed to setOnTouchListener so it can be read back with
 * getOnTouchListener, which TextView itself does not provide.
 */
package com.solvano.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TouchTextView extends TextView {
    private OnTouchListener touchListener;

    public OnTouchListener getOnTouchListener() {
        return touchListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
        touchListener = onTouchListener;
    }

    public TouchTextView(Context context) {
        super(context);
    }

    public TouchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
