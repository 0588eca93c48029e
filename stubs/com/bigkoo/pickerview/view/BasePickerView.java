// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.BasePickerView: a picker shown over
// its decor view (the given one, else the activity's content), made of the app's own layout whose
// wheels it finds by the library's ids. The outside colour covers the rest and takes its taps; the
// app never lets a tap there or the back key close the picker.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

public class BasePickerView {
    protected final PickerOptions options;
    /** The app's picker layout, as inflated. */
    protected final View contentView;
    private final FrameLayout rootView;

    protected BasePickerView(final PickerOptions options) {
        this.options = options;
        Context context = options.context;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(options.outSideColor);
        rootView.setClickable(true);
        rootView.setFocusableInTouchMode(true);
        contentView = LayoutInflater.from(context).inflate(options.layoutRes, rootView, false);
        contentView.setClickable(true);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.BOTTOM;
        }
        rootView.addView(contentView, params);
        if (options.customListener != null) {
            options.customListener.customLayout(contentView);
        }
    }

    /** The wheel with the library id of this name in the app's layout, styled; null if absent. */
    protected WheelView wheel(String idName) {
        Context context = options.context;
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        WheelView wheel = id == 0 ? null : (WheelView) contentView.findViewById(id);
        if (wheel != null) {
            wheel.setTextSize(options.textSizeContent);
            wheel.setDividerColor(options.dividerColor);
            wheel.setTextColorCenter(options.textColorCenter);
            wheel.setTextColorOut(options.textColorOut);
        }
        return wheel;
    }

    /** The app always passes false: the back key never closes the picker. */
    public void setKeyBackCancelable(boolean cancelable) {
    }

    /**
     * Adds the picker to its decor view at once with no entry animation, unlike the library's
     * picker, which animates its content in when shown.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup decorView = options.decorView;
        if (decorView == null) {
            decorView = ((Activity) options.context).findViewById(android.R.id.content);
        }
        decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.requestFocus();
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }
}
