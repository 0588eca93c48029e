/*
 * Guide overlay whose arrow (iv_guide) is moved horizontally to the centre of attachedView after
 * every layout pass. The guide text and background come from PagerGuideLayout XML attributes, and
 * setAttached chooses the target view.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.solvano.heyfive.R

class PagerGuideLayout : FrameLayout {

    var attachedView: View? = null

    /**
     * Without an AttributeSet, the layout's default text and background are kept.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.layout_pager_guide, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_pager_guide, this)
        // The !! requires XML attributes; a null AttributeSet makes this constructor throw.
        applyAttributes(attrs!!)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_pager_guide, this)
        applyAttributes(attrs!!)
    }

    /**
     * Reads the text at index 1 and the background at index 0 of the styleable; empty text or a
     * null drawable leaves the layout defaults in place.
     */
    private fun applyAttributes(set: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(set, R.styleable.PagerGuideLayout)
        val text = typedArray.getString(1)
        val drawableBg = typedArray.getDrawable(0)

        if (!TextUtils.isEmpty(text)) {
            findViewById<TextView>(R.id.tv_guide).text = text
        }

        if (drawableBg != null) {
            findViewById<TextView>(R.id.tv_guide).background = drawableBg
        }
    }

    /**
     * Posting to attachedView defers the measurement until its queued layout work has run. The
     * window x of its centre is assigned as the arrow's x: a view at 100 with width 80 gives a
     * centre of 140, and a 20-wide arrow is placed at 130. Nothing is done while attachedView is
     * null.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Center the guide arrow horizontally on the attached view
        attachedView?.post(object : Runnable {
            override fun run() {
                val location = intArrayOf(0, 0)
                attachedView!!.getLocationInWindow(location)
                val x = location[0] + attachedView!!.width / 2
                findViewById<ImageView>(R.id.iv_guide).x = (x - findViewById<ImageView>(
                    R.id.iv_guide).width / 2).toFloat()
            }
        })
    }

    fun setAttached(view: View) {
        attachedView = view
    }


}
