/*
 * Inflates five score views into this frame and turns touches on them into long-press, click and
 * cancel callbacks, each carrying a 1-based position. onTouchEvent records the down point and the
 * touched view in shared fields, then posts a delayed message through PressHandler. onDelayedPress
 * reports a long press if that gesture is still tracked when the message arrives. An up within the
 * slop reports a click and any other up reports a cancel. Moving past the slop before the delay
 * ends drops the gesture. Callbacks go through an optional listener, so nothing is reported until
 * setOnButtonTouchListener is called.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.solvano.heyfive.R
import kotlin.math.abs

class ScoreButtonLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    /**
     * When true, onTouchEvent returns false at once, so no touch is consumed and no callback
     * fires.
     */
    private var notClick = false
    var downX = 0.0f
    var downY = 0.0f

    /**
     * Pixel size read from the dp5 dimension; movement past it on either axis ends a click.
     */
    private val touchSlop = resources.getDimension(R.dimen.dp5)
    /**
     * Filled in init in the order v_score1 to v_score5, so a view's index plus one is the position
     * sent to the listener.
     */
    private val scoreViews = arrayListOf<View>()
    /**
     * Leaf view under the current gesture's down point; while it is non-null a gesture is in
     * progress and a new ACTION_DOWN is refused.
     */
    var currentView: View? = null

    private var buttonTouchListener: OnButtonTouchListener? = null

    private val pressHandler = PressHandler(this)

    /**
     * Runs when the delayed message arrives; msg.arg1 holds the position set on ACTION_DOWN.
     */
    fun onDelayedPress(msg: Message){
        if (buttonTouchListener != null && currentView != null) {
            buttonTouchListener?.onLongPress(msg.arg1)
        }
    }

    init {
        addView(View.inflate(context, R.layout.layout_score_button, null))

        val v1 = findViewById<View>(R.id.v_score1)
        val v2 = findViewById<View>(R.id.v_score2)
        val v3 = findViewById<View>(R.id.v_score3)
        val v4 = findViewById<View>(R.id.v_score4)
        val v5 = findViewById<View>(R.id.v_score5)

        scoreViews.add(v1)
        scoreViews.add(v2)
        scoreViews.add(v3)
        scoreViews.add(v4)
        scoreViews.add(v5)
    }

    fun setNotClick(notClick: Boolean) {
        this.notClick = notClick
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (notClick) {
            return false
        }
        if (currentView != null && event.action == MotionEvent.ACTION_DOWN){
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                currentView = findTouchedView(event, this)
                if (currentView != null) {
                    // Stops ancestors from intercepting, so the rest of the gesture reaches this
                    // view.
                    requestDisallowInterceptTouchEvent(true)
                    val message: Message = pressHandler.obtainMessage()
                    // The message's what stays 0, which the hasMessages(0) and removeMessages(0)
                    // calls below depend on. If the touched leaf is not one of the five score
                    // views, indexOf gives -1 and the position is 0.
                    message.arg1 = scoreViews.indexOf(currentView!!) + 1
                    // The long press is reported 100 ms after the down unless an up, a cancel or a
                    // far move removes the message first.
                    pressHandler.sendMessageDelayed(message,100)
                } else {
                    return false
                }
            }

            MotionEvent.ACTION_UP -> {
                if (currentView != null) {
                    if (pressHandler.hasMessages(0)){
                        pressHandler.removeMessages(0)
                    }
                    requestDisallowInterceptTouchEvent(false)
                    val upX = event.rawX
                    val upY = event.rawY
                    val distanceX = abs(upX - downX)
                    val distanceY = abs(upY - downY)

                    // This uses a strict < while ACTION_MOVE uses >. With a 10 px slop, a move of
                    // exactly 10 px keeps the gesture alive, but the up then reports onCancel, not
                    // onClick.
                    if (distanceX < touchSlop && distanceY < touchSlop) {
                        buttonTouchListener?.onClick(scoreViews.indexOf(currentView!!) + 1)
                    } else {
                        buttonTouchListener?.onCancel(scoreViews.indexOf(currentView!!) + 1)
                    }
                    currentView = null
                }else{
                    return false
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                if (currentView != null) {
                    pressHandler.removeMessages(0)
                    requestDisallowInterceptTouchEvent(false)
                    buttonTouchListener?.onCancel(scoreViews.indexOf(currentView!!) + 1)
                    currentView = null
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Moves with no tracked view are not consumed.
                currentView?: return false
                val moveX = event.rawX
                val moveY = event.rawY
                val distanceX = abs(moveX - downX)
                val distanceY = abs(moveY - downY)
                if (distanceX > touchSlop || distanceY > touchSlop){
                    // This only cancels while the long press is still pending, and it sends no
                    // onCancel. After the long press has fired, the gesture stays tracked and the
                    // up decides between click and cancel.
                    if (pressHandler.hasMessages(0)){
                        pressHandler.removeMessages(0)
                        currentView = null
                        requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                }
            }
        }

        return true
    }

    // 判断触摸事件是否作用在某个View上
    private fun findTouchedView(event: MotionEvent, group: ViewGroup): View? {
        val childCount = group.childCount // 返回该ViewGroup中子控件的数量
        for (i in 0 until childCount) {
            val child = group.getChildAt(i) // 获取指定index位置的子控件
            // 判断触摸事件是否作用在当前子View上
            if (isTouchInside(child, event)) {
                // 如果当前子View是ViewGroup则递归查找
                return if (child is ViewGroup) findTouchedView(event, child) else child
            }
        }
        // Null when no child contains the point. A hit on a nested group returns that group's
        // search result, even if it is null, without checking later siblings.
        return null
    }

    // 判断触摸事件是否在子View上
    private fun isTouchInside(child: View, event: MotionEvent): Boolean {
        val pointerX = event.rawX
        val pointerY = event.rawY
        val location = IntArray(2)
        child.getLocationOnScreen(location)
        // Left and top edges count as inside, right and bottom do not: a child at screen x 100
        // with width 50 covers x from 100 up to but not including 150.
        return (location[0] <= pointerX && location[0] + child.width > pointerX
                && location[1] <= pointerY && location[1] + child.height > pointerY)
    }

    interface OnButtonTouchListener {
        fun onLongPress(position: Int)
        fun onClick(position: Int)
        fun onCancel(position: Int)
    }

    fun setOnButtonTouchListener(buttonTouchListener: OnButtonTouchListener) {
        this.buttonTouchListener = buttonTouchListener
    }

    /**
     * Holds a strong reference to the layout and uses the Looper of the thread that constructs the
     * layout.
     */
    class PressHandler(private val layout: ScoreButtonLayout) : Handler() {
        override fun handleMessage(msg: Message) {
            layout.onDelayedPress(msg)
        }
    }
}
