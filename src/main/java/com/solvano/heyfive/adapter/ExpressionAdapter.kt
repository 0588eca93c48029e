/*
 * Pages through prebuilt ExpressionGroup views. Each view is itself the page key, so
 * isViewFromObject compares the view with the key directly. Views are reused across
 * instantiations, so a group must be detached, as destroyItem does, before it is added again.
 */
package com.solvano.heyfive.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.solvano.heyfive.view.ExpressionGroup

class ExpressionAdapter(expressionGroupList: ArrayList<ExpressionGroup>) : PagerAdapter() {

    private val groups: ArrayList<ExpressionGroup> = expressionGroupList

    override fun getCount(): Int {
        return groups.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val group = groups.get(position)
        container.addView(group)
        return group
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

}
