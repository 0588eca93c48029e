/*
 * Builds one card in a pager of user cards: the constructor stores an Item in the arguments as
 * bytes, and the lazy briefUser decodes them on first use in onViewCreated. onViewCreated reads
 * the list mode from UserProfileListActivity, fills the avatar pager and the text fields, and sets
 * a click that opens the full profile with a shared-element transition. Page swipes and card
 * clicks each send a stats report that carries the user key. syncIndicatorSelection reads the
 * synthetic views, so it works only while the view exists.
 */
package com.solvano.heyfive.fragment

import android.app.ActivityOptions
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.net.common.Item
import com.google.protobuf.nano.MessageNano
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.UserProfileListActivity
import com.solvano.heyfive.adapter.UserAvatarAdapter
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import kotlinx.android.synthetic.main.fragment_user.*
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Shows one user's card. Every field comes from briefUser, so the card changes only when a new
 * fragment is created with another item. The item is kept in the arguments, so the fragment that
 * the system restores (after a rotation) shows the same user.
 */
class UserFragment() : BaseFragment() {
    constructor(briefUser: Item) : this() {
        // The Item is written with MessageNano.toByteArray because a Bundle cannot hold a protobuf
        // message directly; briefUser reverses this with mergeFrom.
        arguments = Bundle().apply { putByteArray("briefUser", MessageNano.toByteArray(briefUser)) }
    }

    /**
     * requireArguments throws if the fragment was made with the no-argument constructor and no
     * arguments were set, so the secondary constructor is the only way to build a usable instance.
     */
    private val briefUser by lazy { MessageNano.mergeFrom(Item(), requireArguments().getByteArray("briefUser")) }
    private lateinit var userKey: String
    private lateinit var adapter: UserAvatarAdapter
    private val avatarUrls = ArrayList<String>()
    private var entryType = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The mode is read from a static on the activity when the view is created; it is not saved
        // with the fragment, so it reflects whatever mode is current at that moment.
        entryType = UserProfileListActivity.modeOf
        val userFragmentHandler = UserFragmentHandler(this)
        userKey = briefUser.userKey
        // onViewCreated can run again for the same fragment instance when its view is recreated,
        // and avatarUrls outlives the view; clearing first keeps the pager from showing each URL
        // twice and the dot count from growing.
        avatarUrls.clear()
        avatarUrls.addAll(briefUser.avator)
        initAvatarPager()
        bindUserInfo()
        rl_fragment_user.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val extra = JSONObject()
                extra.put("userid", userKey)
                MarkReporter.StatsReporterHolder.instance()
                    .report(ActionCodes.codeTwoHundredNine, 170, extra.toString())
                // The names SHARED_AVATAR, SHARED_TITLE and SHARED_CONTENT must match the
                // transition names of the views in the started activity, or those views are not
                // animated between the screens.
                val compat = ActivityOptions.makeSceneTransitionAnimation(
                    activity,
                    Pair(clAvatar, "SHARED_AVATAR"),
                    Pair(myToolbar, "SHARED_TITLE"),
                    Pair(rlProfileContent, "SHARED_CONTENT")
                )
                // Only mode 7 also passes the model id kept by UserProfileListActivity; every
                // other mode uses the overload without it.
                if (entryType == 7) {
                    ActivityNavigator.openUserProfile(
                        fragmentContext, userKey, entryType, UserProfileListActivity.modelIdOf,
                        compat.toBundle()
                    )
                } else {
                    ActivityNavigator.openUserProfile(
                        fragmentContext,
                        userKey,
                        entryType,
                        compat.toBundle()
                    )
                }
            }
        })
    }

    private fun initAvatarPager() {
        pageIndicatorView.setRadius(4)
        // One dot per avatar URL, so an Item with no avatars shows no dots.
        pageIndicatorView.setCount(avatarUrls.size)
        adapter = UserAvatarAdapter(fragmentContext, avatarUrls, AppConfig2.normalDisplaySize, userKey)
        vpAvatar.adapter = adapter
        // picStyle is set after the adapter is attached to the pager, so it depends on the adapter
        // reading it when pages are built rather than at construction.
        adapter.picStyle = entryType
        vpAvatar.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the dots in step with swipes; the report below is sent on every page
                // change, including swipes back to a page already seen.
                pageIndicatorView.setSelection(position)
                val extra = JSONObject()
                extra.put("userid", userKey)
                MarkReporter.StatsReporterHolder.instance()
                    .report(ActionCodes.codeTwoHundredNine, 166, extra.toString())
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun bindUserInfo() {
        tvName.setText(briefUser.nickname)
        // stateTwo shows the male icon and stateOne the female one; any other gender value leaves
        // ivGender as the layout defines it.
        if (briefUser.gender == AppConfig.stateTwo) {
            ivGender.setImageResource(R.mipmap.ic_male_symbol)
        } else if (briefUser.gender == AppConfig.stateOne) {
            ivGender.setImageResource(R.mipmap.ic_female_symbol)
        }
        tvAge.setText(briefUser.age.toString() + "")
        tvConstellation.setText(briefUser.constellation)
        tvOrientation.setText(
            PhoneUtils.getItemByIndex(briefUser.orientation, AppConfig.sexualPreferenceOptions)
        )
        // Province and city are joined with one space, so an empty province leaves a leading space
        // on the text.
        tvCity.setText("${briefUser.province} ${briefUser.city}")
        tvEdu.setText(
            PhoneUtils.getItemByIndex(briefUser.eduStatus, resources.getStringArray(R.array.edu_status))
        )
        tvCareer.setText(
            PhoneUtils.getCareerName(fragmentContext, briefUser.industry, briefUser.career)
        )
    }

    fun syncIndicatorSelection() {
        // Lets the owner of the pager set the dot from the avatar pager's current page, for
        // example after the card comes back into view.
        pageIndicatorView.setSelected(vpAvatar.currentItem)
    }

    class UserFragmentHandler(activity: UserFragment) : Handler() {
        /**
         * The fragment is held weakly so a queued message does not keep it alive; once it is
         * collected, handleMessage returns without doing anything.
         */
        private val activityRef: WeakReference<UserFragment>

        init {
            activityRef = WeakReference<UserFragment>(activity)
        }

        override fun handleMessage(msg: Message) {
            val handlerActivity = activityRef.get()
            if (handlerActivity == null) {
                return
            } else {
                super.handleMessage(msg)
                when (msg.what) {
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
