package com.solvano.heyfive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * Paints a rounded-corner background in one color behind the children of a RelativeLayout.
 * setBounds stores the four corner radii and setBgColor stores the color; neither calls
 * invalidate, so both show on the next draw. onDraw paints the rounded rectangle first and then
 * lets the base class draw.
 */
public class RoundLayout extends RelativeLayout implements ShapeCallback{
    private Paint paint;
    private int bgColor;
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomRight;
    private float radiusBottomLeft;
    /**
     * Corner radii as x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
     */
    private float[] radii = {0,0,0,0,0,0,0,0};

    public RoundLayout(Context context) {
        super(context);
        initPaint();
    }

    public RoundLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted before super.onDraw, so the background lies under anything the base class draws.
        drawRoundBackground(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void setBgColor(int color) {
        this.bgColor = color;
    }

    @Override
    public void setBounds(float topLeft, float topRight, float bottomRight, float bottomLeft) {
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

    private void drawRoundBackground(Canvas canvas) {
        radii[0] = radii[1] = radiusTopLeft;
        radii[2] = radii[3] = radiusTopRight;
        radii[4] = radii[5] = radiusBottomRight;
        radii[6] = radii[7] = radiusBottomLeft;
        paint.setColor(bgColor);
        // Forces full opacity after setColor, so any alpha in bgColor is discarded.
        paint.setAlpha(255);
        RectF rect = new RectF(0,0,getWidth(),getHeight());
        Path path = new Path();
        path.addRoundRect(rect, radii, Path.Direction.CCW);
        canvas.drawPath(path,paint);

    }
}
