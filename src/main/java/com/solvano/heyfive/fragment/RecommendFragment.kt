/*
 * Hosts a two-page recommendation pager with a MeetFragment and a SelectionFragment, plus two
 * title tabs kept in step with the current page. setupViews runs after the activity is created and
 * fills the page and tab lists in the same order. Tab clicks and page swipes both go through
 * highlightTab. An empty-state view is shown or hidden from AppConfig2.accountState during setup
 * and again in onShown.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.adapter.FragmentAdapter
import com.solvano.heyfive.config.AppConfig2

/**
 * 推荐
 */
class RecommendFragment : MainBaseFragment() {
    /**
     * Pages in pager order; other methods treat index 0 as the MeetFragment and index 1 as the
     * SelectionFragment.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    /**
     * Title views in the same order as fragments, so a page index is also a tab index.
     */
    private val titleViews: ArrayList<TextView> = ArrayList()

    /**
     * The selected index gets the larger text size at full opacity and every other title gets the
     * smaller size at 60% opacity. For example, position 1 dims the meet tab and enlarges the
     * selection tab. A position outside the list dims every title.
     */
    private fun highlightTab(position: Int) {
        val size = titleViews.size
        for (i in 0 until size) {
            if (i == position) {
                titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_22sp))
                titleViews[i].alpha = 1f
            } else {
                titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.title_size2))
                titleViews[i].alpha = 0.6f
            }
        }

        // Only page 0 binds the loader, and only once both pages exist with the meet page first,
        // so a call made before setup does nothing here.
        if (position == 0 && fragments.size == 2 && fragments[0] is MeetFragment) {
            val meetFragment = fragments[0] as MeetFragment
            meetFragment.bindUserLoader()
        }
    }

    private fun setupViews() {
        // 准备好ViewPager的Fragment
        fragments.add(MeetFragment())
        fragments.add(SelectionFragment())

        // Publishes the pager through the companion, whose setter is private, so other classes can
        // read it but only this class can assign it.
        pager = requireView().findViewById<View>(R.id.vp_recommend) as ViewPager
        // childFragmentManager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        val adapter = FragmentAdapter(childFragmentManager, fragments)
        val pager = requireView().findViewById<View>(R.id.vp_recommend) as ViewPager
        pager.adapter = adapter

        titleViews.add(requireView().findViewById<View>(R.id.tv_meet) as TextView)
        titleViews.add(requireView().findViewById<View>(R.id.tv_selection) as TextView)
        // A tab click sets the page and restyles at once; when the page actually changes,
        // onPageSelected also calls highlightTab.
        requireView().findViewById<View>(R.id.tv_meet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val pager = requireView().findViewById<View>(R.id.vp_recommend) as ViewPager
                pager.currentItem = 0
                highlightTab(0)
            }
        })
        requireView().findViewById<View>(R.id.tv_selection).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val pager = requireView().findViewById<View>(R.id.vp_recommend) as ViewPager
                pager.currentItem = 1
                highlightTab(1)
            }
        })
        requireView().findViewById<ViewPager>(R.id.vp_recommend).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                highlightTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Account state 1 hides the empty-state scroll view, and any other value shows it.
        if (1 == AppConfig2.accountState) {
            val layout = requireView().findViewById<View>(R.id.ns_empty) as NestedScrollView
            layout.visibility = View.GONE
        } else {
            val layout = requireView().findViewById<View>(R.id.ns_empty) as NestedScrollView
            layout.visibility = View.VISIBLE
        }
    }

    /**
     * Setup runs here because it needs requireView(), and the view already exists by this
     * callback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    override fun onHidden() {
        // The size check skips the reset if onHidden runs before setupViews has added both pages.
        if (fragments.size == 2) {
            (fragments[1] as SelectionFragment).resetOtherFilters(null)
        }

        // Passes false to the host's updateRecommendTab only when the host is a MainTabActivity;
        // other hosts skip this step.
        val fragmentContext = getFragmentContext()
        if (fragmentContext is MainTabActivity) {
            val mainFrameActivity = fragmentContext
            mainFrameActivity.updateRecommendTab(false)
        }
    }

    /**
     * Only account state 1 hides the empty view and refreshes both pages, reading them by index
     * after setupViews has filled the list. With any other state, the empty view keeps its last
     * visibility.
     */
    override fun onShown() {
        if (1 == AppConfig2.accountState) {
            val layout = requireView().findViewById<View>(R.id.ns_empty) as NestedScrollView
            layout.visibility = View.GONE
            val meetFragment = fragments[0] as MeetFragment
            meetFragment.bindUserLoader()
            val selectFragment = fragments[1] as SelectionFragment
            selectFragment.refreshViews()
        }
    }

    /**
     * Inflates without a parent, then pads the content below the status bar and title bar. For
     * example, a 24px status bar plus a 48px title bar gives 72px of top padding. The bottom
     * padding is the title bar height.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(getFragmentContext(), R.layout.fragment_recommend_layout, null)
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(getFragmentContext())
        val titleBarHeight = getResources().getDimension(R.dimen.main_title_bar).toInt()
        view.setPadding(0, statusBarHeight + titleBarHeight, 0,
                getResources().getDimension(R.dimen.title_bar_height).toInt())
        return view
    }

    companion object RecommendFragmentCompanion {

        /**
         * Lives in the companion, so it is shared by all instances and holds the pager from the
         * most recent setupViews; it is null until then.
         */
        var pager: ViewPager? = null
            private set
    }

}
