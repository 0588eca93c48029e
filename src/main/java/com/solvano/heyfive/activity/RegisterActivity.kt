/*
 * Runs the sign-up wizard as a ViewPager whose pages are added and removed at runtime by delayed
 * Handler messages. It starts with only GuideFragment. Three seconds later SelectAvatarFragment is
 * appended and shown, and a second after that the guide page is removed, so the avatar page
 * becomes first. Later steps call addPage to advance or append, and reaching an IntroFragment
 * collapses the pager to that single page. The companion object keeps photo slots, titles and the
 * RegisterRequest body, seeded here with device id and channel.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.net.message.RegisterRequest
import com.solvano.base.util.KeyboardUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.CommonPageAdapter
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.fragment.GuideFragment
import com.solvano.heyfive.fragment.IntroFragment
import com.solvano.heyfive.fragment.SelectAvatarFragment
import com.solvano.heyfive.view.ScalePagerTransformer
import kotlinx.android.synthetic.main.activity_register.*
import java.lang.ref.WeakReference

class RegisterActivity : BaseActivity() {
    private lateinit var handler: RegisterHandler
    /**
     * The three message codes work out to 0, 1 and 2, each derived from the one before;
     * RegisterHandler matches msg.what against them.
     */
    private val selectAvatarWhat = 0
    private val delayMillis = 3000L
    private val resetPageWhat = (selectAvatarWhat + 1)
    private val appendPageWhat = (resetPageWhat + 1)
    private lateinit var pagerAdapter: CommonPageAdapter
    private lateinit var vp: ViewPager

    /**
     * These values live on the class, so they outlive any single RegisterActivity; onCreate resets
     * only deviceId and channel.
     */
    companion object {
        /** The wizard's three photo slots, local paths; "" is an empty slot. */
        val photoPaths = arrayListOf("", "", "")

        var titles = arrayOf("", "", "")
            private set

        var registerParams = RegisterRequest.RegisterRequestBody()
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
        toolbar.setLeftIconClickListener {
            // Steps back one page, and on the first page closes instead, the same rule onKeyDown
            // uses.
            val index = vp.currentItem - 1
            if (index >= 0) {
                vp.currentItem = index
            } else {
                finish()
            }
        }
        setupPager()
        handler = RegisterHandler(this)
        // Starts the timed sequence: 3000 ms later the avatar page is appended.
        handler.sendEmptyMessageDelayed(selectAvatarWhat, delayMillis)

        registerParams.deviceId = AppConfig2.deviceId
        registerParams.channel = AppConfig2.channel
    }

    private fun setupPager() {
        toolbar.visibility = View.INVISIBLE
        val fragments = ArrayList<Fragment>()
        fragments.add(GuideFragment())

        pagerAdapter = CommonPageAdapter(supportFragmentManager, fragments)
        viewPager.adapter = pagerAdapter
        vp = viewPager
        viewPager.pageMargin = (30)
        // Keeps up to eight pages on each side alive, so their fragment state survives paging.
        viewPager.offscreenPageLimit = (8)
        viewPager.setPageTransformer(true, ScalePagerTransformer())

        pagerAdapter.notifyDataSetChanged()

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Position 1 is the only page where the keyboard is left open.
                if (position != 1) {
                    KeyboardUtils.hideKeyboard(getActivity())
                }
                if (position != 0) {
                    toolbar.showLeftIcon()
                } else {
                    toolbar.hideLeftIcon()
                }
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On an IntroFragment page the back key is consumed and does nothing, so the key
            // cannot leave it.
            val tmp = pagerAdapter.collection[vp.currentItem]
            if (tmp is IntroFragment) {
                return true
            }
            val index = vp.currentItem - 1
            if (index >= 0) {
                vp.currentItem = index
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    class RegisterHandler(activity: RegisterActivity) : Handler() {
        private val activityRef = WeakReference<RegisterActivity>(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                when (msg.what) {
                    // The pager now holds guide and avatar; the guide page is removed only 1000 ms
                    // after the slide to page 1 is requested.
                    activity.selectAvatarWhat -> {
                        activity.pagerAdapter.addFragment(SelectAvatarFragment())
                        activity.vp.setCurrentItem(1, true)
                        activity.toolbar.visibility = View.VISIBLE
                        activity.toolbar.hideLeftIcon()
                        activity.handler.sendEmptyMessageDelayed(activity.resetPageWhat, 1000)
                    }
                    activity.resetPageWhat -> {
                        // Dropping the guide page moves the avatar page to index 0, so from then
                        // on back from it finishes.
                        activity.pagerAdapter.removeFragment(0)
                        activity.toolbar.hideLeftIcon()
                    }
                    activity.appendPageWhat -> {
                        val adapter = activity.pagerAdapter
                        // Takes the last page, which is the IntroFragment when addPage had to
                        // append it, and makes it the adapter's only page, discarding the earlier
                        // wizard pages.
                        val introFragment = adapter.collection[adapter.collection.size - 1]
                        val fragments = ArrayList<Fragment>(1)
                        for (i in 0 until 1) {
                            fragments.add(introFragment)
                        }
                        adapter.setFragments(fragments)
                    }
                }
            }
        }
    }

    /**
     * If a page already exists after the current one, it is shown and the argument is not added.
     * For example, on page 0 of 2, index 1 is below count 2, so it only advances. Otherwise the
     * fragment is appended and shown.
     */
    fun addPage(fragment: Fragment) {
        val index = vp.currentItem + 1
        if (pagerAdapter.count > index) {
            vp.setCurrentItem(index, true)
        } else {
            pagerAdapter.addFragment(fragment)
            vp.setCurrentItem(pagerAdapter.count - 1, true)
        }
        if (fragment is IntroFragment) {
            toolbar.visibility = View.INVISIBLE
            // 100 ms later appendPageWhat collapses the pager to its last page.
            handler.sendEmptyMessageDelayed(appendPageWhat, 100)
        }
    }
}
