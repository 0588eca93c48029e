/*
 * Text view that paints its own rounded-rectangle background under the text, with a separate
 * radius per corner from setBounds and a fill color from setBgColor. Each onDraw builds the path
 * from the current width, height and radii and fills it before the text is drawn.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class ChatBubbleTextView extends AppCompatTextView implements ShapeCallback {
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomRight;
    private float radiusBottomLeft;
    /**
     * Holds an x and y radius per corner, in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect reads them, with both values of a pair equal.
     */
    private float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private Paint paint;
    private int bgColor;

    public ChatBubbleTextView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public ChatBubbleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ChatBubbleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Stores the radii for the next draw. No invalidate is issued here, so an already drawn bubble
     * keeps its old shape until it is redrawn.
     */
    @Override
    public void setBounds(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radiusTopLeft = topLeft;
        radiusTopRight = topRight;
        radiusBottomRight = bottomRight;
        radiusBottomLeft = bottomLeft;

        cornerRadii[0] = topLeft;
        cornerRadii[1] = topLeft;
        cornerRadii[2] = topRight;
        cornerRadii[3] = topRight;
        cornerRadii[4] = bottomRight;
        cornerRadii[5] = bottomRight;
        cornerRadii[6] = bottomLeft;
        cornerRadii[7] = bottomLeft;
    }

    public int getBgColor() {
        return bgColor;
    }

    @Override
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * The bubble is drawn first, so it sits under the text. It spans the whole view, so padding
     * sets the gap between the text and the bubble edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBubble(canvas);
        super.onDraw(canvas);
    }

    private void drawBubble(Canvas canvas) {
        cornerRadii[1] = cornerRadii[0] = radiusTopLeft;
        cornerRadii[3] = cornerRadii[2] = radiusTopRight;
        cornerRadii[5] = cornerRadii[4] = radiusBottomRight;
        cornerRadii[7] = cornerRadii[6] = radiusBottomLeft;

        paint.setColor(bgColor);
        // Setting alpha to 255 after setColor makes the fill opaque even when bgColor carries
        // transparency. For example, 0x00FFFFFF still paints solid white.
        paint.setAlpha(255);
        RectF rect = new RectF(
                0,
                0,
                getWidth(),
                getHeight()
        );
        Path path = new Path();
        path.addRoundRect(rect, cornerRadii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

}
