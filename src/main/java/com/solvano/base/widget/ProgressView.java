/*
 * Circular progress indicator drawn in three layers: a white ring, a white pie slice that grows
 * clockwise from the top as progress goes from 0 to 1, and a translucent white ring drawn over the
 * first. Sizes come from dimension resources and the measured width and height.
 */
package com.solvano.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.solvano.base.R;

/**
 * Description: 圆形进度条
 */
public class ProgressView extends View {
    private Paint paint;
    /**
     * Fraction of a full turn; 0.25 draws a 90 degree slice.
     */
    private float progress;
    /**
     * Cached in onMeasure and used to size the arcs in onDraw.
     */
    private int width, height;
    private float strokeWidth;
    /**
     * Inset of the pie from the edges, which leaves a gap between the slice and the ring.
     */
    private float padding;

    private void init() {
        strokeWidth = getResources().getDimension(R.dimen.dp1);
        padding = getResources().getDimension(R.dimen.dp5);
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate can be called from a non-UI thread, such as one delivering download
        // progress.
        postInvalidate();
    }

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
//        画圆圈
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        RectF rectF = new RectF();
        // Inset by the stroke width so the ring's stroke is not clipped at the view edges.
        rectF.left = strokeWidth;
        rectF.top = strokeWidth;
        rectF.right = width - strokeWidth;
        rectF.bottom = height - strokeWidth;
        canvas.drawArc(rectF, 0, 360, false, paint);
//        画扇形
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        RectF rectF2 = new RectF();
        rectF2.left = padding;
        rectF2.top = padding;
        rectF2.right = width - padding;
        rectF2.bottom = height - padding;
        // Start angle -90 is twelve o'clock. The sweep is truncated to whole degrees, so 0.5 gives
        // 180 and 0.999 gives 359. useCenter true fills a wedge to the centre.
        canvas.drawArc(rectF2, -90, (int) (360 * progress), true, paint);
//        画外圆
        paint.setColor(getResources().getColor(R.color.white_trans_20));
        paint.setStyle(Paint.Style.STROKE);
        RectF rectF3 = new RectF();
        rectF3.left = strokeWidth;
        rectF3.top = strokeWidth;
        rectF3.right = width - strokeWidth;
        rectF3.bottom = height - strokeWidth;
        canvas.drawArc(rectF3, 0, 360, true, paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure so they hold the final measured size.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }
}
