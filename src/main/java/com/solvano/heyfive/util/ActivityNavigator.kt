/*
 * Collects the app's screen launches into stateless helpers. Each one builds an explicit Intent
 * for one activity, attaches the extras that screen reads, and starts it. Shorter overloads fill
 * in defaults and forward to the fullest variant, so each screen's extra keys are set in one
 * place. Several helpers check whether the given Context is an Activity. When it is not, they add
 * FLAG_ACTIVITY_NEW_TASK, and the result-returning helpers fall back to a plain start that
 * delivers no result.
 */
package com.solvano.heyfive.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.solvano.heyfive.activity.CareUserActivity
import com.solvano.heyfive.activity.CharmActivity
import com.solvano.heyfive.activity.ChatActivity
import com.solvano.heyfive.activity.DailyReportActivity
import com.solvano.heyfive.activity.EditExtraInfoActivity
import com.solvano.heyfive.activity.EditProfileActivity
import com.solvano.heyfive.activity.ImagePagerActivity
import com.solvano.heyfive.activity.NotiListActivity
import com.solvano.heyfive.activity.NotiPermissionActivity
import com.solvano.heyfive.activity.PayActivity
import com.solvano.heyfive.activity.ReportDetailsActivity
import com.solvano.heyfive.activity.ReportListActivity
import com.solvano.heyfive.activity.ScoreHistoryActivity
import com.solvano.heyfive.activity.StoreActivity
import com.solvano.heyfive.activity.SuperShowActivity
import com.solvano.heyfive.activity.UserProfileActivity
import com.solvano.heyfive.activity.VipPayActivity
import com.solvano.heyfive.activity.WebActivity
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys

object ActivityNavigator {

    /**
     * Passes the conversation as a single extra, so ConversationBean must be a type that
     * Intent.putExtra accepts, such as Serializable or Parcelable.
     */
    fun openChat(context: Context, conversationBean: ConversationBean){
        Intent(context, ChatActivity::class.java).apply {
            putExtra("intent_conversation_bean", conversationBean)
            context.startActivity(this)
        }
    }

    fun openReportList(context: Context, targetUserKey: String){
        Intent(context, ReportListActivity::class.java).apply {
            putExtra(IntentKeys.userKeyExtra, targetUserKey)
            context.startActivity(this)
        }
    }

    /**
     * Opens the profile editor with the charm-test flag set to false.
     */
    fun openEditProfileDefault(context: Context){
        openEditProfile(context, false)
    }

    fun openNotiList(context: Context){
        Intent(context, NotiListActivity::class.java).apply {
            context.startActivity(this)
        }
    }

    fun openPay(context: Context){
        Intent(context, PayActivity::class.java).apply {
            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK. Assigning flags replaces any flags set earlier, and
            // there are none here.
            if (context !is Activity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(this)
        }
    }

    fun openScoreHistory(context: Context){
        Intent(context, ScoreHistoryActivity::class.java).apply {
            context.startActivity(this)
        }
    }

    fun openStore(context: Context){
        Intent(context, StoreActivity::class.java).apply {
            if (context !is Activity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(this)
        }
    }

    /**
     * Forwards to the three-argument overload with an empty title.
     */
    fun openWebPage(context: Context, url: String){
        openWebPage(context, url, "")
    }

    fun openNotiPermission(context: Context, isFromCharmTest: Boolean){
        Intent(context, NotiPermissionActivity::class.java).apply {
            putExtra("intent_is_from_charm_test", isFromCharmTest)
            context.startActivity(this)
        }
    }

    /**
     * urlList travels as an ArrayList extra, and index is the position to show. With a sourceView
     * the screen opens with a clip reveal; with null it opens with the default transition.
     */
    fun openImagePager(context: Context, urlList: ArrayList<String>, index: Int, sourceView: View?){
        val intent = Intent(context, ImagePagerActivity::class.java).apply {
            putExtra("intent_image_url_list", urlList)
            putExtra("intent_image_index", index)
        }
        if (sourceView != null){
            // The starting clip is the view's own rectangle, from its top-left (0, 0) to its full
            // width and height. A 120x80 view therefore clips open from that 120x80 area.
            val reveal = ActivityOptionsCompat.makeClipRevealAnimation(sourceView, 0, 0, sourceView.width, sourceView.height)
            // ContextCompat.startActivity hands the reveal's options bundle to the context's
            // startActivity.
            ContextCompat.startActivity(context, intent, reveal.toBundle())
        }
        else{
            context.startActivity(intent)
        }
    }

    /**
     * Uses the same user-key extra as openReportList and adds the report type as an int extra.
     */
    fun openReportDetails(context: Context, targetUserKey: String, reportType: Int){
        Intent(context, ReportDetailsActivity::class.java).apply {
            putExtra(IntentKeys.userKeyExtra, targetUserKey)
            putExtra("intent_report_type", reportType)
            context.startActivity(this)
        }
    }

    fun openEditProfile(context: Context, isFromCharmTest: Boolean){
        Intent(context, EditProfileActivity::class.java).apply{
            putExtra("intent_is_charm_test", isFromCharmTest)
            if (context !is Activity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(this)
        }
    }

    /**
     * Defaults the profile source to 0 and forwards to the three-argument overload.
     */
    fun openUserProfile(context: Context, userKey: String){
        openUserProfile(context, userKey, 0)
    }

    fun openUserProfile(context: Context, userKey: String, profileSource: Int){
        Intent(context, UserProfileActivity::class.java).apply {
            if (context !is Activity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            putExtra(IntentKeys.userKeyExtra, userKey)
            putExtra("ikey_profile_source", profileSource)
            context.startActivity(this)
        }
    }

    fun openCharmDefault(context: Context){
        openCharm(context, false)
    }

    /**
     * Sets the same extras as the three-argument overload and passes option to startActivity as
     * launch options.
     */
    fun openUserProfile(context: Context, userKey: String, profileSource: Int, option: Bundle){
        Intent(context, UserProfileActivity::class.java).apply {
            if (context !is Activity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            putExtra(IntentKeys.userKeyExtra, userKey)
            putExtra("ikey_profile_source", profileSource)
            context.startActivity(this, option)
        }
    }

    /**
     * Like the Bundle overload, but it also sends modelId under its own key.
     */
    fun openUserProfile(context: Context, userKey: String, profileSource: Int, modelId: Int, option: Bundle){
        Intent(context, UserProfileActivity::class.java).apply {
            if (context !is Activity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            putExtra(IntentKeys.userKeyExtra, userKey)
            putExtra("ikey_profile_source", profileSource)
            putExtra("ikey_special_recommend_modelid", modelId)
            context.startActivity(this, option)
        }
    }

    /**
     * type is both an extra and the request code, so the calling activity's onActivityResult sees
     * requestCode equal to type. For example, type 3 returns as request code 3. A non-Activity
     * context gets a new task and no result.
     */
    fun openEditExtraInfo(context: Context, type: Int, isEdit: Boolean){
        Intent(context, EditExtraInfoActivity::class.java).apply {
            // The check is computed once, so the flag choice and the choice of start method always
            // agree.
            val isActivity = context is Activity
            if (!isActivity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            putExtra("intent_extra_info_type", type)
            putExtra("intent_extra_info_is_edit", isEdit)
            if (isActivity){
                (context as Activity).startActivityForResult(this, type)
            }
            else{
                context.startActivity(this)
            }
        }
    }

    /**
     * Forwards with source 5 when the caller gives no source.
     */
    fun openCharm(context: Context, isFirst: Boolean){
        openCharm(context, isFirst, 5)
    }

    fun openCharm(context: Context, isFirst: Boolean, source: Int){
        Intent(context, CharmActivity::class.java).apply {
            putExtra("intent_play_first_animation", isFirst)
            putExtra("intent_charm_source", source)
            context.startActivity(this)
        }
    }

    /**
     * Launches through ActivityUtils.startActivities rather than context.startActivity, so the
     * passed context is used only to build the Intent. The URL and title are read by WebActivity
     * under the AppConfig keys.
     */
    fun openWebPage(context: Context, url: String, webTitle: String){
        Intent(context, WebActivity::class.java).apply {
            putExtra(AppConfig.webUrlKey, url)
            putExtra(AppConfig.webTitleKey, webTitle)
            ActivityUtils.startActivities(arrayOf(this))
        }
    }

    /**
     * Sends the whole MallPropsBean as one extra and adds the new-task flag outside an Activity.
     */
    fun openSuperShow(context: Context, mallPropsBean: MallPropsBean){
        Intent(context, SuperShowActivity::class.java).apply {
            putExtra("intent_mall_props_bean", mallPropsBean)
            if (context !is Activity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(this)
        }
    }

    fun openDailyReport(context: Context, id: Int){
        // Opens nothing unless AppConfig2.userType equals AppConfig.viewModeList. The early return
        // gives callers no sign that the screen was skipped.
        if (AppConfig2.userType != AppConfig.viewModeList) {
            return
        }
        Intent(context, DailyReportActivity::class.java).apply {
            putExtra("daily_report_id", id)
            if (context !is Activity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(this)
        }
    }

    fun openCareUser(context: Context){
        Intent(context, CareUserActivity::class.java).apply {
            context.startActivity(this)
        }
    }

    /**
     * The result returns to this fragment's onActivityResult with requestCode equal to payChannel.
     * fragment.context must be non-null for the Intent to be built.
     */
    fun openVipPay(fragment: Fragment, payChannel: Int, extId: Int){
        Intent(fragment.context, VipPayActivity::class.java).apply {
            putExtra("ikey_vip_right_type", payChannel)
            putExtra("ikey_page_source", extId)
            fragment.startActivityForResult(this, payChannel)
        }
    }

    /**
     * Sets the same extras as the fragment variant. An Activity context receives a result with
     * requestCode equal to payChannel, while any other context starts a new task and receives
     * none.
     */
    fun openVipPay(context: Context, payChannel: Int, extId: Int){
        Intent(context, VipPayActivity::class.java).apply {
            val isActivity = context is Activity
            if (!isActivity){
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            putExtra("ikey_vip_right_type", payChannel)
            putExtra("ikey_page_source", extId)
            if (isActivity){
                (context as Activity).startActivityForResult(this, payChannel)
            }
            else{
                context.startActivity(this)
            }
        }
    }
}

/** The notification-permission prompt is opened through this name too. */
typealias PermissionUtils = ActivityNavigator
