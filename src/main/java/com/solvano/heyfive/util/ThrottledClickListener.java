/*
 * Click listener that forwards a click to onThrottledClick only when at least intervalMillis (300
 * ms) have passed since the last accepted click. It then notifies the optional listener with the
 * click time.
 */
package com.solvano.heyfive.util;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    protected long lastClickTime;
    private long intervalMillis = 300;

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // Rejected clicks leave lastClickTime unchanged. With clicks at t, t+200 and t+350 ms, the
        // first and third pass (350 - 0 >= 300), and the second is dropped.
        if (currentClickTime - lastClickTime >= intervalMillis) {
            onThrottledClick(v);
            lastClickTime = currentClickTime;

            if (listener != null) {
                listener.onThrottledClick(v, currentClickTime);
            }
        }
    }

    private OnThrottledClickListener listener;

    public abstract void onThrottledClick(View v);

    public interface OnThrottledClickListener {
        void onThrottledClick(View v, long time);
    }
}
