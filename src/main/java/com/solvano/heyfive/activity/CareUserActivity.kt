/*
 * Hosts two CareUserFragment pages in a ViewPager with two title TextViews acting as tabs. A tap
 * on a title changes the pager page, and a swipe arrives through onPageSelected. Both paths call
 * highlightTitle with the same position, so the title list and the fragment list must stay in
 * matching order.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.FragmentAdapter
import com.solvano.heyfive.fragment.CareUserFragment

class CareUserActivity : BaseActivity() {

    private val fragments: ArrayList<Fragment> = ArrayList()

    private val titleViews: ArrayList<TextView> = ArrayList()

    /**
     * Walks every title, giving the one at position full opacity and the larger text_size_22sp,
     * and dimming the rest to 0.6 with title_size2. getDimension already returns pixels, so
     * COMPLEX_UNIT_PX applies them without scaling them again.
     */
    private fun highlightTitle(position: Int) {
        for (i in 0 until titleViews.size) {
            if (position == i) {
                titleViews[i].alpha = 1.0f
                titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_22sp))
            } else {
                titleViews[i].alpha = 0.6f
                titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.title_size2))
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_user)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        // Page numbers 1 and 2 end up at pager positions 0 and 1.
        fragments.add(CareUserFragment().apply { setPage(1) })
        fragments.add(CareUserFragment().apply { setPage(2) })

        // A title's index here must equal its page's position: tapping tv_title2 sets item 1 and
        // then highlightTitle(1) raises titleViews[1].
        titleViews.add(findViewById(R.id.tv_title1))
        titleViews.add(findViewById(R.id.tv_title2))

        findViewById<TextView>(R.id.tv_title1).setOnClickListener {
            val viewPager = findViewById<ViewPager>(R.id.vp_high_score)
            viewPager.currentItem = 0
            highlightTitle(0)
        }

        findViewById<TextView>(R.id.tv_title2).setOnClickListener {
            val viewPager = findViewById<ViewPager>(R.id.vp_high_score)
            viewPager.currentItem = 1
            highlightTitle(1)
        }

        findViewById<ViewPager>(R.id.vp_high_score).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swipes reach the title highlighting only through this callback.
            override fun onPageSelected(position: Int) {
                highlightTitle(position)
            }
        })

        val viewPager = findViewById<ViewPager>(R.id.vp_high_score)
        viewPager?.adapter = FragmentAdapter(supportFragmentManager, fragments)
    }
}
