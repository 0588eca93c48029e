/*
 * Shows a user's avatars in a pager that never ends: getCount reports Integer.MAX_VALUE and
 * instantiateItem maps each position back into the list by modulo. Entries whose wrapped index is
 * at or past AppConfig2.freeAvatarCount get a guide overlay whose button opens the edit-profile
 * screen; other entries load with rounded corners and no guide. Each page is tagged with its
 * wrapped index and url. Tapping the avatar opens the profile with a shared-element transition.
 */
package com.solvano.heyfive.adapter

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.solvano.base.util.CornerTransform
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ImageHelper

class MeetUserAdapter (private val mContext: Context, private val mAvatarUrlList: List<String>, private val userKey: String) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // Pager positions therefore run up to Integer.MAX_VALUE - 1, far beyond the list size.
        return Integer.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(mContext, R.layout.item_meet_user_avatar, null)
        val avatar = view.findViewById<ImageView>(R.id.ivUserAvatar)
        val llGuide = view.findViewById<View>(R.id.llAddAvatarGuide)
        val btAddAvatar = view.findViewById<Button>(R.id.btAddAvatar)

        // The pager is endless, so positions wrap around the avatar list
        val index = position % mAvatarUrlList.size
        // The list must not be empty, because modulo by zero throws ArithmeticException; with 3
        // urls, position 7 maps to index 1.
        val url = mAvatarUrlList[index]
        val freeCount = AppConfig2.freeAvatarCount
        // A freeCount of -1 turns the guide off; with 2, indices 0 and 1 load normally and index 2
        // onward show the guide.
        if (freeCount > -1 && index >= freeCount) {
            llGuide.visibility = View.VISIBLE

            ImageLoader.loadUrlWithCornerType(mContext, ImageHelper.getFullUrl(url), avatar, R.drawable.default_top_round_rect_picture,
                    AppConfig.sizeLarge, CornerTransform.CornerType.TOP)
            btAddAvatar.setOnClickListener { v -> ActivityNavigator.openEditProfileDefault(mContext) }
        } else {
            llGuide.visibility = View.GONE
            ImageLoader.loadUrlCornered(mContext, ImageHelper.getFullUrl(url), avatar, R.drawable.default_top_round_rect_picture)
        }

        // The tag holds the wrapped index, not the raw pager position.
        view.setTag(R.id.viewpager_index, index)
        view.setTag(R.id.viewpager_value, url)

        container.addView(view)

        avatar.setOnClickListener {
            // mContext must be an Activity, or the cast throws ClassCastException; the avatar view
            // is passed as the shared element under the name "SHARED_AVATAR".
            val options = ActivityOptions.makeSceneTransitionAnimation(mContext as Activity, avatar, "SHARED_AVATAR")
            val bundle = options.toBundle()
            ActivityNavigator.openUserProfile(mContext, userKey, 8, bundle)
        }

        return view
    }

    /**
     * The object is the inflated page view returned by instantiateItem.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }


}
