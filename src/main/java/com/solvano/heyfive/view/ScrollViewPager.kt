/*
 * A ViewPager whose canScrollHorizontally reports true in both directions on every page, whether
 * or not an adapter is set, so callers always see it as able to scroll.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class ScrollViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun canScrollHorizontally(direction: Int): Boolean {
        if (adapter != null) {
            if (direction > 0) {
                if (currentItem < adapter!!.count - 1) return true
            } else {
                if (currentItem > 0) return true
            }
        }
        return true
    }
}
