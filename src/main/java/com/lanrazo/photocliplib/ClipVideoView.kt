/*
 * Draws a dimmed overlay with a clear square crop window outlined in white. onLayout makes the
 * window square: the view width minus clipX on each side, with height equal to width. onDraw
 * paints four dim bands around the window, then strokes the border inset by half the stroke width
 * so the outline stays inside the window.
 */
package com.lanrazo.photocliplib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import androidx.core.content.ContextCompat

class ClipVideoView(context: Context) : View(context) {

    var clipX = 0f
    var clipY: Float

    private val bgPaint = Paint()
    private val borderPaint = Paint()
    private val borderWidth = resources.getDimension(R.dimen.dp1)
    var clipWidth = 0
    var clipHeight = 0

    init {
        bgPaint.color = ContextCompat.getColor(context, R.color.black_trans_30)
        bgPaint.isAntiAlias = true

        borderPaint.isAntiAlias = true
        borderPaint.color = ContextCompat.getColor(context, R.color.white)
        borderPaint.strokeWidth = borderWidth
        borderPaint.style = Paint.Style.STROKE

        clipX = 0f
        // The window starts 120 dp below the top edge.
        clipY = resources.getDimension(R.dimen.dp120)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), clipY, bgPaint)
        canvas.drawRect(0f, clipY, clipX, clipY + clipHeight, bgPaint)
        canvas.drawRect(clipX + clipWidth, clipY, width.toFloat(), clipY + clipHeight, bgPaint)
        canvas.drawRect(0f, clipY + clipHeight, width.toFloat(), height.toFloat(), bgPaint)
        canvas.drawRect(clipX + borderWidth / 2, clipY + borderWidth / 2, clipX + clipWidth - borderWidth / 2, clipY + clipHeight - borderWidth / 2, borderPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // With width 1080 and clipX 0, the window is 1080×1080.
        clipWidth = (width - 2 * clipX).toInt()
        clipHeight = clipWidth
    }
}
