/*
 * A RelativeLayout that finds the first vertically scrolling descendant, a ScrollView or a
 * vertically scrolling RecyclerView, and answers vertical scroll queries from it. onLayout runs
 * the search and caches the result, so canScrollVertically uses the layout's own answer until a
 * layout pass has found one.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView

class InterceptTouchLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    var mScrollView: ViewGroup? = null

    /**
     * Depth-first in child order; the first match wins.
     */
    private fun findScrollView(viewGroup: ViewGroup): ViewGroup? {
        val count = viewGroup.childCount
        for (i in 0 until count) {
            val child: View = viewGroup.getChildAt(i)
            if (child is ScrollView) {
                return child
            } else if (child is RecyclerView) {
                // A RecyclerView without a layout manager, or one that scrolls only horizontally,
                // is skipped, and its children are not searched.
                if (child.layoutManager != null && child.layoutManager!!.canScrollVertically()) {
                    return child
                }
            } else if (child is ViewGroup) {
                // A nested ViewGroup without one lets the search go on to the next sibling.
                findScrollView(child)?.let { return it }
            }
        }
        return null
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return when (val scrollView = mScrollView) {
            is ScrollView -> {
                // Positive direction means downward. With a 1500-pixel child in a 1000-pixel view,
                // this is true until scrollY reaches 500.
                if (direction > 0) {
                    val firstChild = scrollView.getChildAt(0)
                    return firstChild.height - scrollView.height != scrollView.scrollY
                } else {
                    return scrollView.scrollY != 0
                }
            }
            is RecyclerView -> {
                scrollView.canScrollVertically(direction);
            }
            else -> super.canScrollVertically(direction)
        }
    }

    // Ignores child requests so this layout can always intercept touch events.
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // If nothing was found, the search repeats on each later layout.
        if (mScrollView == null) {
            mScrollView = findScrollView(this)
        }
    }
}
