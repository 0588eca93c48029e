/*
 * Turns touches on a row of five score views into click, delayed-press and cancel callbacks, each
 * carrying a 1-based button index. A down event finds the leaf view under the finger and queues a
 * message on a Handler. If the finger moves past the slop while that message is still queued, the
 * gesture is dropped; otherwise the message reaches onDelayedPress as a press. Up then reports a
 * click or a cancel depending on how far the finger travelled, and currentView marks whether a
 * gesture is in progress.
 */
package com.solvano.heyfive.view

import android.annotation.SuppressLint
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

class ScoreButtonTouchLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        setupButtons()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        setupButtons()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        setupButtons()
    }

    private val touchSlop = resources.getDimension(R.dimen.dp5)
    private lateinit var buttons: ArrayList<View>
    private fun setupButtons() {
        buttons = arrayListOf()
        val view = View.inflate(context, R.layout.layout_score_button, null)
        addView(view)
        // These lookups search the hierarchy just added, so addView must run first; adding
        // v_score1 to v_score5 in order makes list position plus one the reported index, 1 to 5.
        val v1 = findViewById<View>(R.id.v_score1)
        val v2 = findViewById<View>(R.id.v_score2)
        val v3 = findViewById<View>(R.id.v_score3)
        val v4 = findViewById<View>(R.id.v_score4)
        val v5 = findViewById<View>(R.id.v_score5)
        buttons.add(v1)
        buttons.add(v2)
        buttons.add(v3)
        buttons.add(v4)
        buttons.add(v5)
    }

    var downX: Float = 0f
    var downY: Float = 0f
    /**
     * Set by an accepted down and cleared on up, on cancel, or on a move past the slop while the
     * press is still queued; onDelayedPress also checks it.
     */
    var currentView: View? = null
    private val handler = TouchHandler(this)

    private var listener: OnButtonTouchListener? = null
    private var buttonClickable = true

    /**
     * A Handler built with no looper argument uses the looper of the thread that creates this
     * layout; each message is passed to onDelayedPress.
     */
    class TouchHandler(layout: ScoreButtonTouchLayout) : Handler() {
        private val touchLayout = layout
        override fun handleMessage(msg: Message) {
            touchLayout.onDelayedPress(msg)
        }
    }

    interface OnButtonTouchListener {
        fun onButtonClick(index: Int)
        fun onButtonPress(index: Int)
        fun onButtonCancel(index: Int)
    }

    fun setButtonClickable(flag: Boolean) {
        buttonClickable = flag
    }

    fun setOnButtonTouchListener(listener: OnButtonTouchListener) {
        this.listener = listener
    }

    fun onDelayedPress(message: Message) {
        if (listener != null && currentView != null) {
            listener?.onButtonPress(message.arg1)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!buttonClickable) return false
        // A second down while a gesture is being tracked is refused, and the current gesture is
        // left as it is.
        if (currentView != null && event.action == MotionEvent.ACTION_DOWN) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                currentView = findTouchedView(event, this)
                if (currentView == null) return false
                requestDisallowInterceptTouchEvent(true)
                // the press callback fires after a short delay unless the touch moves away or ends first
                val msg = handler.obtainMessage()
                // obtainMessage leaves what at 0, which is the value hasMessages(0) and
                // removeMessages(0) check later. If the touched leaf is not one of the five
                // buttons, indexOf gives -1 and the index sent is 0.
                msg.arg1 = buttons.indexOf(currentView!!) + 1
                handler.sendMessageDelayed(msg, 100)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (currentView == null) return false
                val x = event.rawX
                val y = event.rawY
                if (abs(x - downX) > touchSlop || abs(y - downY) > touchSlop) {
                    // Only a press that is still queued ends the gesture here; once the press has
                    // fired, the finger may wander and the gesture continues until up or cancel.
                    if (handler.hasMessages(0)) {
                        handler.removeMessages(0)
                        currentView = null
                        requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (currentView == null) return false
                if (handler.hasMessages(0))
                    handler.removeMessages(0)
                requestDisallowInterceptTouchEvent(false)
                val x = event.rawX
                val y = event.rawY
                // Up uses strict less-than while move uses greater-than, so travel exactly equal
                // to the slop on one axis counts as a cancel on up but does not end the gesture on
                // move. A click is reported even if the delayed press already fired.
                if (abs(x - downX) < touchSlop && abs(y - downY) < touchSlop) {
                    listener?.onButtonClick(buttons.indexOf(currentView!!) + 1)
                } else {
                    listener?.onButtonCancel(buttons.indexOf(currentView!!) + 1)
                }
                currentView = null
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                if (currentView == null) return false
                requestDisallowInterceptTouchEvent(false)
                // A cancel that arrives before the press fired is dropped without a callback; only
                // a gesture that already reported a press gets onButtonCancel.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0)
                } else {
                    listener?.onButtonCancel(buttons.indexOf(currentView!!) + 1)
                }
                currentView = null
                return true
            }
        }
        return true
    }

    /**
     * Returns the first child in index order whose screen bounds contain the touch, descending
     * into view groups down to a leaf. If a group contains the touch but none of its children do,
     * the result is null and later siblings are not tried.
     */
    private fun findTouchedView(event: MotionEvent, viewGroup: ViewGroup): View? {
        val count = viewGroup.childCount
        for (index in 0 until count) {
            val child = viewGroup.getChildAt(index)
            if (!isTouchInView(child, event)) continue
            if (child is ViewGroup) return findTouchedView(event, child)
            return child
        }
        return null
    }

    private fun isTouchInView(view: View, event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY
        val arr = IntArray(2)
        view.getLocationOnScreen(arr)
        val viewX = arr[0]
        val viewY = arr[1]
        // Bounds are half-open: a view at screen x 100 with width 50 accepts x from 100 up to but
        // not including 150. rawX and rawY are screen coordinates, the same space that
        // getLocationOnScreen uses.
        if (viewX <= x && viewX + view.width > x) {
            if (viewY <= y && viewY + view.height > y)
                return true
        }
        return false
    }
}
