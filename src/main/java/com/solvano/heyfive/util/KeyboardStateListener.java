/*
 * Tracks whether the soft keyboard is open by comparing the display height with the height of the
 * window's visible frame. The state is sampled once in the constructor. On every global layout
 * pass, the new state is compared with the stored one, and a subclass hook fires only when it
 * changes. The caller has to register the instance as a global layout listener for events to
 * arrive.
 */
package com.solvano.heyfive.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.solvano.base.util.CommonUtil;
import com.solvano.heyfive.R;

public abstract class KeyboardStateListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private Activity activity;
    private View contentView;
    private boolean keyboardShown;

    public KeyboardStateListener(Activity a) {
        activity = a;
        contentView = activity.getWindow().findViewById(android.R.id.content);
        // This initial sample means a later layout pass raises no event unless the state has
        // actually changed since construction.
        keyboardShown = computeKeyboardShown();
    }

    private boolean computeKeyboardShown() {
        int heightDiff = CommonUtil.getDisplayHeight(activity);
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // heightDiff holds the display height and contentViewTop the visible frame height. For
        // example, a 2000 px display with a 1200 px visible frame gives a difference of 800. If
        // that is at or above the limit, the keyboard counts as shown.
        int contentViewTop = r.bottom - r.top;
        // the keyboard counts as shown once the visible frame is at least this much shorter than the display
        int limit = (int) activity.getResources().getDimension(R.dimen.dp100);
        int heightDiffCorrection = Math.abs(heightDiff - contentViewTop);
        boolean isKeyboardShown = heightDiffCorrection >= limit;
        return isKeyboardShown;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    public void onGlobalLayout() {
        boolean currentState = computeKeyboardShown();
        if (keyboardShown != currentState) {  //if state changed
            keyboardShown = currentState;
            if (keyboardShown) {
                onKeyboardShown();
            } else {
                onKeyboardHidden();
            }
        }
    }

    public abstract void onKeyboardShown();

    public abstract void onKeyboardHidden();
}
