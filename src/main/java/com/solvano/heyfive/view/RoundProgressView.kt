/*
 * Draws a grey ring with a white arc over it whose length shows progress as a fraction of a full
 * turn, and setting progress triggers a redraw.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.solvano.heyfive.R

/**
 * a circle marking progress over a grey ring
 */
class RoundProgressView : View {

    private val backgroundPaint = Paint();
    private val progressPaint = Paint();
    /**
     * Treated as a fraction of a full turn: 0.25 sweeps 90 degrees. Values above 1 are not
     * clamped.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Both paints use the same dp3 stroke width, so the arc lies exactly on top of the ring.
     */
    init {
        backgroundPaint.isAntiAlias = true;
        backgroundPaint.color = ContextCompat.getColor(context,R.color.h5_grey2);
        backgroundPaint.style = Paint.Style.STROKE;
        backgroundPaint.strokeWidth = resources.getDimension(R.dimen.dp3)

        progressPaint.isAntiAlias = true;
        progressPaint.color = ContextCompat.getColor(context,R.color.white);
        progressPaint.style = Paint.Style.STROKE;
        progressPaint.strokeWidth = resources.getDimension(R.dimen.dp3)
    }

    override fun onDraw(canvas: Canvas) {
        // The radius subtracts the stroke width so the stroke stays inside the view; only the
        // width sets the radius.
        canvas.drawCircle((width / 2.toFloat()), (height / 2.toFloat()), ((width - backgroundPaint.strokeWidth) / 2), backgroundPaint);
        // The oval is inset by half a stroke to match the ring. 270 degrees is the top, and the
        // negative sweep runs counterclockwise, so progress 0.5 draws from the top down the left
        // side to the bottom.
        canvas.drawArc(progressPaint.strokeWidth / 2f,progressPaint.strokeWidth / 2f,width - progressPaint.strokeWidth / 2f,height - progressPaint.strokeWidth / 2f,270f,-progress * 360f,false,progressPaint)
    }
}
