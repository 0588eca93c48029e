/*
 * Pages through a user's avatar urls, one page per url, each showing the avatar above two
 * vertically flipped copies. The init block works out a spacer height, an avatar height and a
 * mirror band height once from the screen height and two dimensions, and every page reuses them.
 * Pages at or past AppConfig2.freeAvatarCount show an upload guide text and load without a
 * placeholder, while earlier pages load with the default rect placeholder. Tapping the avatar
 * posts ErrorConstants on the default EventBus when not logged in; otherwise it reports a mark and
 * opens the user's profile.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.net.common.Item
import com.blankj.utilcode.util.ScreenUtils
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.constants.ErrorConstants
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MainpageAvatarAdapter (private val mContext: Context, private val userinfo: Item) : PagerAdapter() {

    /**
     * A new list holding the entries of userinfo.avator as they were at construction; getCount and
     * instantiateItem read only this list, so later changes to the Item do not change the pages.
     */
    private val avatarUrls = ArrayList<String>()
    /**
     * Status bar height plus the main_title_bar dimension; used as the spacer height and in the
     * mirror's y offset.
     */
    private val topOffset: Int
    private val avatarHeight: Int
    private val mirrorHeight: Int


    init {
        // getDimension returns a float, which is truncated by toInt before the status bar height
        // is added.
        topOffset = mContext.resources.getDimension(R.dimen.main_title_bar).toInt() + StatusBarUtil.getStatusBarHeight(mContext)
        // The mirror band is a third of ScreenUtils.getScreenHeight(), and the avatar takes what is left after the top
        // offset, the band and a title bar. With 2000, a top offset of 200 and a bar of 100, the
        // band is 660 and the avatar is 1040.
        mirrorHeight = (ScreenUtils.getScreenHeight() * 0.33f).toInt()
        avatarHeight = ScreenUtils.getScreenHeight() - topOffset - mirrorHeight -
                mContext.resources.getDimension(R.dimen.title_bar_height).toInt()
        avatarUrls.addAll(userinfo.avator)
    }

    override fun getCount(): Int {
        return avatarUrls.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    /**
     * Returns PagerAdapter's default, POSITION_UNCHANGED, so notifyDataSetChanged keeps the
     * existing pages instead of recreating them.
     */
    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent, so the view is attached to the container by hand before it is
        // returned.
        val view = View.inflate(mContext, R.layout.item_mainpage_avatar, null)

        val avatar = view.findViewById<ImageView>(R.id.iv_avatar)
        val mirror = view.findViewById<ImageView>(R.id.iv_mirror)
        val mirror2 = view.findViewById<ImageView>(R.id.iv_mirror2)
        val spaceView = view.findViewById<View>(R.id.v_status)
        val tvTop = view.findViewById<TextView>(R.id.tv_upload_avatar_guide)

        val params = spaceView.layoutParams
        // The height is set on the existing params object; the view is not attached yet, so the
        // new height takes effect once it is added to the container.
        params.height = topOffset

        // The mirror images show the avatar flipped vertically
        mirror.scaleY = -1f
        mirror.scaleX = 1f
        mirror2.scaleY = -1f
        mirror2.scaleX = 1f

        avatar.layoutParams.height = avatarHeight
        mirror.layoutParams.height = avatarHeight
        // Puts the mirror's top above the spacer by one avatar height; with the sample numbers,
        // 200 - 1040 gives y = -840.
        mirror.y = topOffset - avatarHeight.toFloat()

        // mirror2 gets the avatar height but keeps whatever position the layout gives it.
        mirror2.layoutParams.height = avatarHeight

        val url = avatarUrls[position]
        val imageUrl = ImageHelper.getFullUrl(url)

        // With an empty url nothing is loaded and tvTop keeps its layout visibility, but the click
        // listener below is still set.
        if (!TextUtils.isEmpty(url)) {
            // With freeAvatarCount 3, positions 0 to 2 take the else branch and position 3 onward
            // show the guide; with 0, every page shows it.
            if (position > AppConfig2.freeAvatarCount - 1) {
                tvTop.visibility = View.VISIBLE
                ImageLoader.loadUrlWithOptions(mContext, imageUrl, avatar, 0, AppConfig.sizeLarge)
            } else {
                tvTop.visibility = View.GONE
                ImageLoader.loadUrlWithPlaceholder(mContext, imageUrl, avatar, ImageLoader.defaultRectPicture)
            }
            // Both mirrors load the same way whatever the position.
            ImageLoader.loadUrlWithOptions(mContext, imageUrl, mirror2, 0, AppConfig.sizeLarge)
            ImageLoader.loadUrlWithOptions(mContext, imageUrl, mirror, 0, AppConfig.sizeLarge)
        }
        avatar.setOnClickListener {
            if (!AppConfig2.isLoggedIn) {
                EventBus.getDefault().post(ErrorConstants())
            } else {
                val json = JSONObject()
                json.put("userid", userinfo.userKey)
                // The payload is a JSON object holding only the user key under "userid".
                MarkReporter.instance.report(ActionCodes.codeHundred, 73, json.toString())
                ActivityNavigator.openUserProfile(mContext, userinfo.userKey, 9)
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView(`object` as View)
    }

}
