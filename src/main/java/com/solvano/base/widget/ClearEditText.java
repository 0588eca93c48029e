/*
 * EditText that shows clearIcon in the right compound-drawable slot while it has focus and text,
 * and empties the field when a touch is released over that icon's area. Every setText also
 * recomputes a width count in which ASCII characters count one and others count two.
 */
package com.solvano.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.solvano.base.util.CommonUtil;

/**
 * 带删除按钮的输入框
 */
public class ClearEditText extends AppCompatEditText implements
        View.OnFocusChangeListener {
    private Drawable clearIcon;//删除按钮的引用
    private int textWidth;

    /**
     * Counts each char as 1 if CommonUtil.isAsciiText accepts it and 2 otherwise, so "ab中" gives
     * 1+1+2 = 4. Null or empty text gives 0.
     */
    private int computeTextWidth(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        char[] chars = text.toCharArray();
        int count = 0;
        String s;
        for (int i = 0; i < chars.length; i++) {
            s = String.valueOf(chars[i]);
            if (CommonUtil.isAsciiText(s)) {
                count++;
            } else {
                count += 2;
            }
        }
        return count;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus always hides the icon, even if text remains.
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, so taps are checked only
        // while the icon is showing.
        if (getCompoundDrawables()[2] != null && isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit zone is the icon's intrinsic width to the left of the right padding. On
                // a 300px wide view with 20px right padding and a 40px icon, x between 240 and 280
                // clears the text.
                boolean touchable = event.getX() > (getWidth()
                        - getPaddingRight() - clearIcon.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event still goes to the superclass, so cursor placement and focus handling keep
        // working after a clear.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        // Null in the right slot removes the icon; the other three slots are kept as they are.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Text is trimmed before counting, so leading and trailing spaces add nothing.
        textWidth = computeTextWidth(text == null ? null : text.toString().trim());
    }

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
