/*
 * Pages through a list of avatar urls, one page per entry, and tags each page with its position
 * and url so that getItemPosition can tell stale pages after notifyDataSetChanged. Entries at or
 * past normalDisplaySize get a guide overlay whose button opens the edit-profile screen, finishes
 * the hosting profile activity and reports a mark. picStyle chooses between rounded-top and plain
 * rect loading. It is read only when a page is created, so changing it affects only pages made
 * afterwards.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.solvano.base.util.CornerTransform
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.UserProfileActivity
import com.solvano.heyfive.activity.UserProfileListActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import org.json.JSONObject

class UserAvatarAdapter (private val mContext: Context, private val mAvatarUrlList: List<String>, private val normalDisplaySize: Int, private val userkey: String) : PagerAdapter() {
    /**
     * 0 selects plain rect loading; any other value selects rounded top corners.
     */
    var picStyle: Int = 0

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return mAvatarUrlList.size
    }

    // A page whose tagged url no longer matches the list is recreated
    override fun getItemPosition(`object`: Any): Int {
        try {
            val view = `object` as View
            // A view without this tag yields null, the cast to Int throws, and the catch below
            // returns the default.
            val position = view.getTag(R.id.viewpager_index) as Int
            val value = view.getTag(R.id.viewpager_value)
            // If the list shrinks from 4 to 3, the page tagged 3 gets POSITION_NONE, as does a
            // page whose url at its index was replaced; an unchanged page gets the default,
            // POSITION_UNCHANGED.
            return if (position < mAvatarUrlList.size && mAvatarUrlList[position] == value) {
                super.getItemPosition(`object`)
            } else {
                PagerAdapter.POSITION_NONE
            }
        } catch (e: Exception) {
            return super.getItemPosition(`object`)
        } catch (e: Error) {
            return super.getItemPosition(`object`)
        }

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(mContext, R.layout.item_user_avatar, null)
        val avatar = view.findViewById<ImageView>(R.id.ivUserAvatar)
        val llGuide = view.findViewById<View>(R.id.llAddAvatarGuide)
        val btAddAvatar = view.findViewById<Button>(R.id.btAddAvatar)

        // A normalDisplaySize of -1 turns the guide off; with 2, positions 0 and 1 load normally
        // and position 2 onward show the guide.
        if (normalDisplaySize > -1 && position >= normalDisplaySize) {
            llGuide.visibility = View.VISIBLE
            if (picStyle != 0) {
                ImageLoader.loadUrlWithCornerOptions(mContext, ImageHelper.getFullUrl(mAvatarUrlList[position]), avatar, R.drawable.default_top_round_rect_picture,
                        AppConfig.sizeLarge, CornerTransform.CornerType.TOP)
            } else {
                ImageLoader.loadUrlWithOptions(mContext, ImageHelper.getFullUrl(mAvatarUrlList[position]), avatar, ImageLoader.defaultRectPicture,
                        AppConfig.sizeLarge)
            }
            btAddAvatar.setOnClickListener { v ->
                ActivityNavigator.openEditProfileDefault(mContext)
                // Only these two activity types are finished; any other host stays open after
                // navigation starts.
                if (mContext is UserProfileActivity) {
                    mContext.finish()
                } else if (mContext is UserProfileListActivity) {
                    mContext.finish()
                }
                val json = JSONObject()
                json.put("userid", userkey)
                // The payload is a JSON object holding only userkey under "userid".
                MarkReporter.instance.report(ActionCodes.codeTwoHundred, 86, json.toString())
            }
        } else {
            llGuide.visibility = View.GONE
            if (picStyle != 0) {
                ImageLoader.loadUrlCornered(mContext, ImageHelper.getFullUrl(mAvatarUrlList[position]), avatar, R.drawable.default_top_round_rect_picture)
            } else {
                ImageLoader.loadUrlWithPlaceholder(mContext, ImageHelper.getFullUrl(mAvatarUrlList[position]), avatar, ImageLoader.defaultRectPicture)
            }
        }
        // These tags must use the same keys that getItemPosition reads, or every page would fall
        // back to the default position.
        view.setTag(R.id.viewpager_index, position)
        view.setTag(R.id.viewpager_value, mAvatarUrlList[position])
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }


}
