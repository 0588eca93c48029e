/*
 * Lets the user pan and pinch-zoom a content view lying beneath a ClipVideoView overlay, keeping
 * the content over the overlay's clip rectangle. Each constructor adds the overlay filling the
 * layout; attachMoveView then inserts the content at index 0, under it, and records its first
 * laid-out size as the minimum size and aspect ratio. One-finger drags go to translateMoveView and
 * two-finger moves to scaleMoveView, which resizes and then also calls translateMoveView, so every
 * position passes one clamp. The clip getters give the clip rectangle in the content view's own
 * coordinates for cropping.
 */
package com.lanrazo.photocliplib

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.sqrt

class ClipMediaLayout : FrameLayout {
    var moveView: View
    var clippingView: ClipVideoView
    /**
     * Set once two fingers move and cleared only on up or cancel, so after lifting one finger the
     * remaining finger does not drag the view.
     */
    private var multiTouch = false
    var sizeRatio = 0f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var lastPinchDistance = 0f
    var minShowWidth = 0
    var minShowHeight = 0
    /**
     * Int.MAX_VALUE marks that no earlier two-finger positions are stored; computeAverageMove then
     * takes the current positions as its baseline.
     */
    private var startX0 = Int.MAX_VALUE.toFloat()
    private  var startX1 = 0F
    private  var startY0 = 0F
    private  var startY1 = 0F

    constructor(context: Context) : super(context) {
        clippingView = ClipVideoView(getContext())
        moveView = View(getContext())
        clippingView.setLayoutParams(LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(clippingView)
        sizeRatio = 1.0f
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        clippingView = ClipVideoView(getContext())
        moveView = View(getContext())
        clippingView.setLayoutParams(LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(clippingView)
        sizeRatio = 1.0f
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        clippingView = ClipVideoView(getContext())
        moveView = View(getContext())
        clippingView.setLayoutParams(LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(clippingView)
        sizeRatio = 1.0f
    }

    fun attachMoveView(moveView: View) {
        this.moveView = moveView
        addView(moveView, 0)
        // Posted so width and height are read after layout; until it runs sizeRatio stays 1 and
        // both minimums stay 0.
        moveView.post(java.lang.Runnable {
            minShowWidth = moveView.width
            minShowHeight = moveView.height
            sizeRatio = moveView.width.toFloat() / moveView.height
        })
    }

    val clipHeight: Int
        get() = clippingView.clipHeight

    val clipTop: Float
        get() = clippingView.clipY

    val clipWidth: Int
        get() = clippingView.clipWidth

    /**
     * The clip area's left edge is taken as x = 0, so the crop offset is how far the content has
     * been pushed left.
     */
    val clipX: Float
        get() = -moveView.x

    val clipY: Float
        get() = clippingView.clipY - moveView.y

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN 	-> {
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL 	-> {
                lastPinchDistance = 0f
                multiTouch = false
                startX0 = Int.MAX_VALUE.toFloat()
            }
            MotionEvent.ACTION_MOVE 	-> {
                //处理双指处理时候
                if (event.pointerCount >= 2) {
                    //处理双指缩放
                    multiTouch = true
                    val pinchDistance = getPointerDistance(event)
                    // A zero distance means this is the first two-finger move of the gesture, so
                    // only the baseline is stored.
                    if (lastPinchDistance != 0f) {
                        val moved: FloatArray = computeAverageMove(event)
                        scaleMoveView(pinchDistance - lastPinchDistance, moved[0], moved[1])
                    }
                    lastPinchDistance = pinchDistance
                } else if (!multiTouch) {
                    val touchX = event.x
                    val touchY = event.y
                    translateMoveView(touchX - lastTouchX, touchY - lastTouchY)
                    lastTouchX = touchX
                    lastTouchY = touchY
                }
            }
        }
        return true
    }

    private fun computeAverageMove(event: MotionEvent): FloatArray {
        if (startX0 == Int.MAX_VALUE.toFloat()) {
            startX0 = event.getX(0)
            startX1 = event.getX(1)
            startY0 = event.getY(0)
            startY1 = event.getY(1)
        }
        val x0 = event.getX(0)
        val x1 = event.getX(1)
        val y0 = event.getY(0)
        val y1 = event.getY(1)
        // Averages the two pointers' movement since the last call: pointer 0 moving +4 px and
        // pointer 1 moving +6 px gives 5. The first call after the sentinel returns 0.
        val moveX = (x0 - startX0) + (x1 - startX1)
        val moveY = (y0 - startY0) + (y1 - startY1)
        startX0 = x0
        startX1 = x1
        startY0 = y0
        startY1 = y1
        return floatArrayOf(moveX / 2, moveY / 2)
    }

    private fun scaleMoveView(pinchDistance: Float, translateX: Float, translateY: Float) {
        // Growth is three times the change in finger spacing, applied to width, with height
        // following the aspect ratio: a 10 px spread gives 30 px wider and, at ratio 1.5, 20 px
        // taller, clamped against the minimums.
        var difScale = 3 * pinchDistance
        val moveLayoutParams = moveView.layoutParams
        val oldWidth = moveLayoutParams.width.toFloat()
        val oldHeight = moveLayoutParams.height.toFloat()
        if (oldWidth + difScale < minShowWidth) { //控制左右scaleview的宽度
            difScale = minShowWidth - oldWidth
        }
        if (difScale / sizeRatio + oldHeight < minShowHeight) {
            difScale = minShowHeight - oldHeight
        }
        val newWidth = oldWidth + difScale
        val newHeight = oldHeight + difScale / sizeRatio
        moveLayoutParams.width = newWidth.toInt()
        moveLayoutParams.height = newHeight.toInt()
        moveView.setLayoutParams(moveLayoutParams)
        // Shifting back by half the growth keeps the resize centred, with the average finger
        // movement added on top.
        translateMoveView(-difScale / 2 + translateX, -difScale / sizeRatio / 2 + translateY)
    }

    private fun translateMoveView(moveX: Float, moveY: Float) {
        var moveX = moveX
        var moveY = moveY
        moveX += moveView.x
        moveY += moveView.y
        val moveLayoutParams = moveView.layoutParams
        // Clamps so no gap opens over the clip area: x stays between clipWidth minus content width
        // and 0, y between the clip bottom minus content height and clipY.
        if (moveX > 0) moveX = 0f
        if (moveX < clippingView.clipWidth - moveLayoutParams.width) moveX = (clippingView.clipWidth - moveLayoutParams.width).toFloat()
        if (moveY > clippingView.clipY) //上
            moveY = clippingView.clipY
        if (moveY < clippingView.clipY - (moveLayoutParams.height - clippingView.clipHeight)) //下
            moveY = clippingView.clipY - (moveLayoutParams.height - clippingView.clipHeight)
        moveView.x = moveX
        moveView.y = moveY
    }

    private fun getPointerDistance(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }
}
