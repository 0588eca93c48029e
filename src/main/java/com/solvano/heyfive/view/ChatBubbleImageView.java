/*
 * Image view drawn inside a rounded rectangle with its own radius per corner, with the rounded
 * outline stroked on top in the background color. setBounds stores the four radii, and setBgColor
 * sets the stroke color. Each onDraw rebuilds the path from the current size and radii and clips
 * the canvas to it before the image is drawn. It then strokes the same path over the image edge.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.solvano.heyfive.R;

public class ChatBubbleImageView extends AppCompatImageView implements ShapeCallback {
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomRight;
    private float radiusBottomLeft;
    /**
     * Eight values hold an x and y radius for each corner, in the order top-left, top-right,
     * bottom-right, bottom-left, as Path.addRoundRect reads them. Each pair gets the same value,
     * so the corners are circular.
     */
    private float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private int bgColor;
    private Paint strokePaint;
    private Path clipPath;

    public ChatBubbleImageView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the path, and the clip is still active when it is drawn. As a
        // result, only the inner half of its width shows.
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.dp3));
    }

    public ChatBubbleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ChatBubbleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Only stores the radii, and the view is not invalidated here. The new corners take effect on
     * the next draw.
     */
    @Override
    public void setBounds(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radiusTopLeft = topLeft;
        radiusTopRight = topRight;
        radiusBottomRight = bottomRight;
        radiusBottomLeft = bottomLeft;
    }

    public int getBgColor() {
        return bgColor;
    }

    @Override
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        strokePaint.setColor(bgColor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        clipToRoundRect(canvas);
        super.onDraw(canvas);
        // clipPath is assigned in clipToRoundRect, which therefore has to run before this line on
        // every draw.
        canvas.drawPath(clipPath, strokePaint);
    }

    private void clipToRoundRect(Canvas canvas) {
        cornerRadii[1] = cornerRadii[0] = radiusTopLeft;
        cornerRadii[3] = cornerRadii[2] = radiusTopRight;
        cornerRadii[5] = cornerRadii[4] = radiusBottomRight;
        cornerRadii[7] = cornerRadii[6] = radiusBottomLeft;

        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        clipPath = new Path();
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CCW);
        canvas.clipPath(clipPath);
    }
}
