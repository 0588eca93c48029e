/*
 * Supplies pages for a ViewPager that shows VIP benefits, each page holding an icon, a title and a
 * description. It reports a near-unbounded page count and maps every position back onto the list
 * by remainder, so swiping appears to loop.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.solvano.heyfive.R
import com.solvano.heyfive.model.VipDescModel

class VipRightAdapter(private val context: Context, private var vipDescList: List<VipDescModel>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // `instantiateItem` returns the inflated view itself as the page key, so identity with the
        // view is enough here.
        return view == obj
    }

    // Effectively endless paging; positions wrap around the list
    override fun getCount(): Int {
        return Int.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated without a parent and attached to the container by hand below.
        val view = View.inflate(context, R.layout.item_vip_right, null)

        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = view.findViewById<TextView>(R.id.tvDesc)

        // With 3 entries, position 7 maps to index 1. An empty list makes the remainder divide by
        // zero and throw.
        val vipDesc = vipDescList[position % vipDescList.size]

        ivIcon.setImageResource(vipDesc.bigIcon)
        tvTitle.text = vipDesc.title
        tvDesc.text = vipDesc.desc

        container.addView(view)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // `obj` is always the view returned by `instantiateItem`, so the cast holds.
        container.removeView(obj as View)
    }

}
