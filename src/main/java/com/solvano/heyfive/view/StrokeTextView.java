/*
 * Text view that outlines its text by drawing it twice with the same shared TextPaint: first thick
 * and bold in the stroke color, then thin in the fill color on top. Colors come from styled
 * attributes, defaulting to white fill and red stroke, and the stroke width is the dp2 dimension.
 * setText also resizes the view's width to the measured text.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.solvano.heyfive.R;

import java.lang.reflect.Field;

public class StrokeTextView extends AppCompatTextView {

    private TextPaint paint;
    private int strokeWidth;
    private int fillColor = 0xffffffff;
    private int strokeColor = 0xffff0000;

    public StrokeTextView(Context context) {
        super(context);
        initAttrs(null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        // getPaint returns the view's own paint, so the style changes made in onDraw persist into
        // later measuring.
        paint = getPaint();
        strokeWidth = (int) getResources().getDimension(R.dimen.dp2);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
            // Reads the styleable entries by position 0 and 1, so their order in the attribute
            // declaration matters.
            fillColor = a.getColor(0, 0xffffffff);
            strokeColor = a.getColor(1, 0xffff0000);
        }
    }

    /**
     * Writes TextView's private current-color field by reflection, then the paint color; if
     * reflection fails, the stack trace is printed and only the paint color changes.
     */
    private void setTextColorUseReflection(int color) {
        try {
            Field field = TextView.class.getDeclaredField("mCurTextColor");
            field.setAccessible(true);
            field.set(this, color);
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setTextColorUseReflection(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFakeBoldText(true);
        super.onDraw(canvas);
        // The second pass resets stroke width to 0 and drops fake bold so the fill sits inside the
        // outline, which also leaves the paint in the state setText measures with.
        setTextColorUseReflection(fillColor);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFakeBoldText(false);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // paint is null for any setText call made before initAttrs runs, such as one from the
        // superclass constructor.
        if (paint != null) {
            // Adds one strokeWidth so the half stroke at each end is not clipped. Null text is
            // measured as empty, and the width is only written when layout params exist.
            int w = (int) paint.measureText(text == null ? "" : text.toString());
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.width = w + strokeWidth;
                setLayoutParams(lp);
            }
            postInvalidate();
        }
    }
}
