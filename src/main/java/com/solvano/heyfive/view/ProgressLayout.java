/*
 * Draws a horizontal progress bar: the view is clipped to a rounded rectangle with four separate
 * corner radii, filled with the background color, and then covered from the left edge by a rounded
 * bar in the source color. progress is a fraction of the width; for example, 0.25 on a 400 px view
 * fills 100 px. The colors and radii take effect on the next draw, because only setProgress calls
 * invalidate.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressLayout extends View {
    private Paint paint;
    private int bgColor;
    private int srcColor;
    private float progress;
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomRight;
    private float radiusBottomLeft;
    /**
     * Corner radii as x,y pairs in the order top-left, top-right, bottom-right, bottom-left, as
     * Path.addRoundRect expects.
     */
    private float[] radii = {0,0,0,0,0,0,0,0};

    public ProgressLayout(Context context) {
        super(context);
        initPaint();
    }

    public ProgressLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProgressLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setWillNotDraw(false);
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getSrcColor() {
        return srcColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt from the four radius fields on every draw, so this array always matches the last
        // setRadii call.
        radii[0] = radii[1] = radiusTopLeft;
        radii[2] = radii[3] = radiusTopRight;
        radii[4] = radii[5] = radiusBottomRight;
        radii[6] = radii[7] = radiusBottomLeft;
        Path clipPath = new Path();
        RectF rect = new RectF(0,0,getWidth(),getHeight());
        clipPath.addRoundRect(rect,radii, Path.Direction.CCW);
        // Clipping keeps the background fill inside the rounded outline.
        canvas.clipPath(clipPath);

        // 绘制背景
        canvas.drawColor(bgColor);
        paint.setColor(srcColor);
        Path path = new Path();
        // The bar reuses the outer corner radii, so its right end is also rounded.
        RectF rectProgress = new RectF(0,0,progress * getWidth(),getHeight());
        path.addRoundRect(rectProgress,radii, Path.Direction.CCW);
        canvas.drawPath(path,paint);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSrcColor(int srcColor) {
        this.srcColor = srcColor;
    }

    public void setRadii(float topLeft,float topRight,float bottomRight,float bottomLeft){
        this.radiusTopLeft = topLeft;
        this.radiusTopRight = topRight;
        this.radiusBottomRight = bottomRight;
        this.radiusBottomLeft = bottomLeft;
        radii[0] = topLeft;
        radii[1] = topLeft;
        radii[2] = topRight;
        radii[3] = topRight;
        radii[4] = bottomRight;
        radii[5] = bottomRight;
        radii[6] = bottomLeft;
        radii[7] = bottomLeft;
    }
}
