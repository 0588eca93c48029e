/*
 * Lays out up to 21 emoji images as a grid of three horizontal rows of seven and turns taps on
 * them into callbacks. On ACTION_DOWN, findTouchedView walks the rows to find the cell under the
 * finger, so setEmojiList must run before touches can hit anything. On ACTION_UP, the remembered
 * cell is reported to the listener only if it carries a ChatEmojiBean tag and the finger moved
 * less than touchSlop on both axes.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.ChatEmojiBean
import kotlin.math.abs

class ExpressionGroup(context: Context) : LinearLayout(context) {

    var downX = 0f
    var downY = 0f
    var currentView: View? = null
    /**
     * Largest movement in pixels, on each axis, that a down/up pair may have and still count as a
     * tap.
     */
    private val touchSlop = resources.getDimension(R.dimen.dp5)
    private var expressionListener: OnExpressionClickListener? = null

    private fun dispatchClick(view: View, chatEmoji: ChatEmojiBean) {
        expressionListener?.onExpressionClick(view, chatEmoji)
    }

    init {
        orientation = VERTICAL
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                currentView = findTouchedView(event, this)
            }
            MotionEvent.ACTION_UP -> {
                val upX = event.x
                val upY = event.y
                currentView?.apply {
                    if (tag is ChatEmojiBean && abs(upX - downX) < touchSlop && abs(upY - downY) < touchSlop){
                        dispatchClick(this, tag as ChatEmojiBean)
                    }
                }
                currentView = null
            }
        }
        // Returning true, even for ACTION_DOWN, is what makes the later ACTION_UP of the same
        // gesture arrive here.
        return true
    }

    // 设置表情点击监听;
    fun setOnExpressionClickListener(expressionListener: OnExpressionClickListener){
        this.expressionListener = expressionListener
    }


    fun setEmojiList(emojiList : List<ChatEmojiBean>){
        val padding = resources.getDimension(R.dimen.dp8).toInt()
        // Always builds 21 cells. A new row starts at i = 0, 7 and 14, and i / 7 picks the row, so
        // i = 9 goes to row 1. Cells past the list size stay empty and untagged, so the grid keeps
        // its shape and those cells ignore taps.
        for (i in 0..20) {
            if (i % 7 == 0) {
                val childLayout = LinearLayout(context).apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
                        weight = 1f
                    }
                    orientation = HORIZONTAL
                }
                addView(childLayout)
            }
            val child = ImageView(context).apply {
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                    weight = 1f
                }
                if (emojiList.size > i){
                    ImageLoader.loadResId(context, emojiList[i].resourceId, this)
                    tag = emojiList[i]
                }
                setPadding(padding, padding, padding, padding)
            }
            (getChildAt(i / 7) as ViewGroup).addView(child)
        }
    }

    // 找到被触摸的子控件
    private fun findTouchedView(event: MotionEvent, viewGroup: ViewGroup) : View? {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (isTouchInside(child, event)) {
                // Recurses into a row so that the result is the cell, not the row. If the point
                // lies inside a row but in no cell, the result is null.
                return if (child is ViewGroup) findTouchedView(event, child) else child
            }
        }
        return null
    }

    // 判断触摸点是否在子控件内部
    private fun isTouchInside(view: View, event: MotionEvent): Boolean {
        // Screen-absolute coordinates are compared with getLocationOnScreen, so nested cells can
        // be tested without converting parent-relative offsets.
        val x = event.rawX
        val y = event.rawY
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return x >= location[0] && x < location[0] + view.width &&
                y >= location[1] && y < location[1] + view.height
    }

    /**
     * 对外提供的监听
     */
    interface OnExpressionClickListener {
        /**
         * 调用该点击事件
         * view 为点击的表情控件
         */
        fun onExpressionClick(view: View, chatEmoji: ChatEmojiBean)
    }
}
