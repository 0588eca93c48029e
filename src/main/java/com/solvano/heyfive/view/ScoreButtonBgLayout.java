/*
 * Draws a button background: a filled circle 1.6 times the view's width, centred horizontally,
 * with a short arc near its top edge that is split into max segments. The segments share 76
 * degrees starting at -128 degrees, so the arc is centred on the top of the circle. Only the
 * segment at index progress is drawn with the progress paint, and the rest use the ring paint.
 * setMax resets progress to 0, and both setters redraw.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solvano.heyfive.R;

public class ScoreButtonBgLayout extends RelativeLayout {
    private Paint bgPaint;
    private Paint ringPaint;
    private float strokeWidth;
    private Paint progressPaint;
    private int progress;
    private int max;

    public ScoreButtonBgLayout(Context context) {
        super(context);
        initPaints();
    }

    public ScoreButtonBgLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScoreButtonBgLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        setWillNotDraw(false);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.h5_yellow));

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_trans_40));
        strokeWidth = getResources().getDimension(R.dimen.dp3);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getWidth() * 1.6f;
        // The circle is wider than the view, so its sides and bottom extend past the view's bounds
        // and only the top part shows.
        canvas.drawCircle(getWidth() / 2, size / 2, size / 2 - strokeWidth * 2, bgPaint);
        float left = (getWidth() - size) / 2;
        // With max 4 each segment spans 19 degrees, so segments start at -128, -109, -90 and -71.
        float angle = 76.0f / max;
        RectF rectF = new RectF(left + strokeWidth / 2, 0 + strokeWidth / 2, (left + size) - strokeWidth / 2, size - strokeWidth / 2);
        // With max 0 or 1 no segments are drawn, so the infinite angle from max 0 is never used.
        if (max > 1) {
            float start = -128;
            for (int i = 0; i < max; i++) {
                // A half-degree gap after each segment except the last keeps the segments visually
                // separate.
                float space = 0.5f;
                if (i == max - 1) {
                    space = 0;
                }
                // Highlights only the current segment, not every segment before it.
                if (i == progress) {
                    canvas.drawArc(rectF, start, angle - space, false, progressPaint);
                } else {
                    canvas.drawArc(rectF, start, angle - space, false, ringPaint);
                }
                start += angle;
            }
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        this.progress = 0;
        invalidate();
    }
}
