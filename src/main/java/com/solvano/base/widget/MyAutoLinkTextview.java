/*
 * TextView that still runs its normal touch handling but reports the event as consumed only when a
 * ClickableSpan overlaps the current selection range. Touches elsewhere return false, so they can
 * reach parent views.
 */
package com.solvano.base.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class MyAutoLinkTextview extends AppCompatTextView {
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is discarded; only the span check decides the return value.
        super.onTouchEvent(event);
        CharSequence text = getText();
        SpannableString sp = new SpannableString(text);
        int start = getSelectionStart();
        int end = getSelectionEnd();
        ClickableSpan[] spans = sp.getSpans(start, end, ClickableSpan.class);
        boolean touchTagSpan = spans.length > 0;
        return touchTagSpan;
    }

    public MyAutoLinkTextview(Context context) {
        super(context);
    }

    public MyAutoLinkTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
