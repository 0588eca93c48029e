/*
 * Draws a fixed white frame over a strip of thumbnails and greys out the parts of the strip that
 * lie outside the video. The owner moves the dimmed edges through setLeftStart and setRightEnd as
 * the strip scrolls. It reads getClipX to learn where the frame begins.
 */
package com.lanrazo.photocliplib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

/**
 * The one-second window over the frame strip: fixed dp130 from the left and dp100 (two thumbnails)
 * wide. The strip is dimmed left of the video's first thumbnail and right of its last one.
 */
class FrameClipView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val windowX = resources.getDimension(R.dimen.dp130)
    private val windowWidth = resources.getDimension(R.dimen.dp100)
    private val borderWidth = resources.getDimension(R.dimen.dp1)
    private var leftStart = 0f
    /**
     * Float.MAX_VALUE keeps the right side undimmed until setRightEnd is called, just as a
     * leftStart of 0 keeps the left side clear.
     */
    private var rightEnd = Float.MAX_VALUE

    private val dimPaint = Paint()
    private val borderPaint = Paint()

    init {
        dimPaint.color = ContextCompat.getColor(context, R.color.black_trans_30)
        borderPaint.color = ContextCompat.getColor(context, R.color.white)
        borderPaint.strokeWidth = borderWidth
        borderPaint.style = Paint.Style.STROKE
    }

    fun getClipX(): Float = windowX

    /** x of the video's first thumbnail. */
    fun setLeftStart(x: Float) {
        leftStart = x
        invalidate()
    }

    /** x of the right edge of the video's last thumbnail. */
    fun setRightEnd(x: Float) {
        rightEnd = x
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        // Each dim rectangle is drawn only when its edge lies inside the view; with leftStart 40,
        // the left 40 px are covered.
        if (leftStart > 0) canvas.drawRect(0f, 0f, leftStart, h, dimPaint)
        if (rightEnd < width) canvas.drawRect(rightEnd, 0f, width.toFloat(), h, dimPaint)
        // A stroke is centred on its path, so insetting by half the border width keeps the whole
        // border between windowX and windowX + windowWidth.
        canvas.drawRect(windowX + borderWidth / 2, borderWidth / 2, windowX + windowWidth - borderWidth / 2, h - borderWidth / 2, borderPaint)
    }
}
