/*
 * Hosts two HighScoreUserFragment pages, with readType 1 and 2, in a ViewPager under two title
 * tabs and keeps the tab styling in step with the current page. onActivityCreated builds the pages
 * and wires both routes: clicking a title moves the pager and restyles the tabs, and swiping a
 * page restyles them through onPageSelected. onCreateView pads the layout at the top by the status
 * bar plus main title bar height and at the bottom by the title bar height. When the fragment is
 * shown and the score state is 1, onShown can jump to the second tab and refreshes every page's
 * pay button.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.BaseActivity
import com.solvano.heyfive.adapter.FragmentAdapter
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.view.MainScoreLayout

class HighScoreFragment : MainBaseFragment() {
    /**
     * Titles in tab order, so index i matches pager page i and fragmentList[i].
     */
    private val titleViews = ArrayList<TextView>()
    private val fragmentList = ArrayList<Fragment>()

    /**
     * Runs after onCreateView has returned the layout, so requireView() finds the titles and the
     * pager here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val hs1Fragment = HighScoreUserFragment();
        hs1Fragment.readType = 1
        fragmentList.add(hs1Fragment)


        val hs2Fragment = HighScoreUserFragment();
        hs2Fragment.readType = 2
        fragmentList.add(hs2Fragment)

        titleViews.add(requireView().findViewById(R.id.tv_title1))
        titleViews.add(requireView().findViewById(R.id.tv_title2))

        requireView().findViewById<TextView>(R.id.tv_title1).setOnClickListener(object : View.OnClickListener{
           override fun onClick(v: View?) {
                requireView().findViewById<ViewPager>(R.id.vp_high_score).setCurrentItem(0)
                selectTab(0);
            }
        })
        requireView().findViewById<TextView>(R.id.tv_title2).setOnClickListener(object : View.OnClickListener{
           override fun onClick(v: View?) {
                requireView().findViewById<ViewPager>(R.id.vp_high_score).setCurrentItem(1)
                selectTab(1);
            }
        })

        requireView().findViewById<ViewPager>(R.id.vp_high_score).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
           override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }
           override fun onPageSelected(p0: Int) {
                selectTab(p0);
            }
           override fun onPageScrollStateChanged(p0: Int) {
            }

        })

        val context = fragmentContext
        // The adapter is attached only when fragmentContext is a BaseActivity; otherwise the pager
        // stays empty. It uses this fragment's child fragment manager.
        if (context is BaseActivity) {
            rootView?.findViewById<ViewPager>(R.id.vp_high_score)?.run {
                this.adapter = FragmentAdapter(childFragmentManager, fragmentList)
            }
        }
    }

    /**
     * getDimension returns pixels, hence COMPLEX_UNIT_PX. The selected title gets full opacity and
     * text_size_22sp, while the others drop to 0.6 opacity and title_size2.
     */
    private fun selectTab(position: Int) {
        val size = titleViews.size
        for (i in 0 until size) {
            if (position == i) {
                titleViews[i].alpha = 1.0f
                titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_22sp))
            } else {
                titleViews[i].alpha = 0.6f
                titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.title_size2))
            }
        }
    }

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(fragmentContext, R.layout.fragment_high_score_layout, null)
        // The pixel sizes are added and truncated; for example, a 24px status bar and a 48px main
        // title bar give 72px of top padding.
        view.setPadding(0, StatusBarUtil.getStatusBarHeight(fragmentContext)+resources.getDimension(R.dimen.main_title_bar).toInt(), 0, resources.getDimension(R.dimen.title_bar_height).toInt())
        return view
    }

   override fun onHidden() {
    }

   override fun onShown() {
        // This runs on showing, and only when the score state is 1.
        if(AppConfig2.scoreState==1) {
            // switch to the second tab when a score was recorded within the last 30 seconds
            if (System.currentTimeMillis() - MainScoreLayout.lastScoreTime < 30 * 1000) {
                // callOnClick runs the second title's listener, which moves the pager to page 1
                // and restyles the tabs. The check is strict, so a score 29 999 ms old switches
                // tabs and one exactly 30 000 ms old does not.
                requireView().findViewById<TextView>(R.id.tv_title2).callOnClick()
            }
            // If onShown runs before onActivityCreated has filled the list, this loop does
            // nothing. Otherwise both pages added there are HighScoreUserFragment and both get
            // refreshed.
            for (f in fragmentList){
                if(f is HighScoreUserFragment)
                    f.updatePayButton()
            }
        }
    }

   override fun onDestroyView() {
        super.onDestroyView()

    }

}
