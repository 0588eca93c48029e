/*
 * Shows the VIP center screen: the user's avatar and nickname, six benefit rows filled by position
 * from PhoneUtils.getVipDescriptions, and three pay controls that each report a mark and open the
 * VIP pay screen. All state comes from AppConfig2, and updateVipState switches the layout between
 * the VIP view (expiry date and remaining counts) and the non-VIP view. It runs on every onResume,
 * and again when ActivityHandler receives message 1009 with an Envelope2.Payload after the
 * user-key fetch started in onCreate. onCreate must assign the three remain TextViews before
 * onResume, since updateVipState reads them.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.net.message.Envelope2
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.view.MyToolbarWidget
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

class VipCenterActivity : BaseActivity() {
   private lateinit var tvChatRemain: TextView
   private lateinit var tvHighScoreRemain: TextView
   private lateinit var tvCharmTestRemain: TextView

   override fun onCreate(bundle: Bundle?) {
      super.onCreate(bundle)
      setContentView(R.layout.activity_vip_center)
      ActivityHandler(this)
      findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener {
         onBackPressed()
      }
      ImageLoader.loadUrlSimple(
         getActivityContext(),
         ImageHelper.getFullUrl(AppConfig2.avatarUrl),
         findViewById(R.id.ivAvatar)
      )
      findViewById<TextView>(R.id.tvName).setText(AppConfig2.nickname)
      val arrayList = ArrayList<View>()
      arrayList.add(findViewById(R.id.rlRight0))
      arrayList.add(findViewById(R.id.rlRight1))
      arrayList.add(findViewById(R.id.rlRight2))
      arrayList.add(findViewById(R.id.rlRight3))
      arrayList.add(findViewById(R.id.rlRight4))
      arrayList.add(findViewById(R.id.rlRight5))
      // Every benefit row reuses the id tvRemain, so the lookup is scoped to each row; only rows 0
      // to 2 show remaining counts.
      tvChatRemain = (findViewById(R.id.rlRight0) as View).findViewById(R.id.tvRemain)
      tvHighScoreRemain = (findViewById(R.id.rlRight1) as View).findViewById(R.id.tvRemain)
      tvCharmTestRemain = (findViewById(R.id.rlRight2) as View).findViewById(R.id.tvRemain)
      val vipDescriptions = PhoneUtils.getVipDescriptions()
      val iterator = arrayList.iterator()
      var index = 0
      while (iterator.hasNext()) {
         val next = iterator.next()
         // Rows are matched to descriptions by position, so the description list needs at least
         // six entries or this index throws.
         val vipDescModel = vipDescriptions[index]
         (next.findViewById(R.id.ivVipRight) as ImageView).setImageResource(vipDescModel.getSmallIcon())
         (next.findViewById(R.id.tvTitle) as TextView).setText(vipDescModel.getTitle())
         (next.findViewById(R.id.tvContent) as TextView).setText(vipDescModel.getDesc())
         ++index
      }
      findViewById<LinearLayout>(R.id.llPay).setOnClickListener {
         MarkReporter.instance
            .reportMark(0, 195, "")
         // llPay and btPay open the pay screen with the same arguments (request code 2000, last
         // argument 1) and differ only in the reported mark (195 versus 194); btRePay passes 2
         // instead.
         ActivityNavigator.openVipPay(getActivityContext(), 2000, 1)
      }
      val viewById: View = findViewById(R.id.btRePay)
      val btRePay = viewById as Button
      btRePay.setOnClickListener {

         MarkReporter.instance.reportMark(0, 196, "")
         ActivityNavigator.openVipPay(getActivityContext(), 2000, 2)
      }
      (findViewById(R.id.btPay) as Button).setOnClickListener {
         MarkReporter.instance.reportMark(0, 194, "");
         ActivityNavigator.openVipPay(this.getActivityContext(), 2000, 1)
      }
      // The result reaches a fresh ActivityHandler, which refreshes the VIP views only for message
      // 1009 carrying a payload.
      ApiRequests.fetchUserKeyInfo(getActivityContext(), AppConfig2.userKey, ActivityHandler(this))
   }

   override fun onResume() {
      super.onResume()
      // Re-rendering here picks up AppConfig2 changes made while another screen, such as the pay
      // screen, was in front.
      updateVipState()
   }

   override fun onStart() {
      super.onStart()
      StatusBarUtil.setStatusBarColor2(
         this,
         ContextCompat.getColor(getActivityContext(), R.color.white),
         true
      )
   }

   private fun updateVipState() {
      val relativeLayout: RelativeLayout
      val relativeLayout2: RelativeLayout
      val linearLayout: LinearLayout
      if (AppConfig2.isVip) {
         relativeLayout = findViewById(R.id.rlVip)
         relativeLayout.visibility = View.VISIBLE
         relativeLayout2 = findViewById(R.id.rlNonVip)
         relativeLayout2.visibility = View.GONE
         linearLayout = findViewById(R.id.llPay)
         linearLayout.visibility = View.GONE
         // vipExpireTime holds seconds and is widened to Long before multiplying by 1000 for
         // milliseconds; in Int arithmetic any value above 2,147,483 would overflow.
         val formatTimestamp = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
         ).format(AppConfig2.vipExpireTime.toLong() * 1000)
         (findViewById(R.id.tvExpire) as TextView).setText(
            getString(
               R.string.string_id_vip_expired_at,
               *arrayOf<Any>(formatTimestamp)
            )
         )
         tvChatRemain.setVisibility(View.VISIBLE)
         tvHighScoreRemain.setVisibility(View.VISIBLE)
         tvCharmTestRemain.setVisibility(View.VISIBLE)
         // A positive count is shown in the remain-time string; zero or a negative value shows the
         // no-remain text instead.
         if (AppConfig2.chatQuota > 0) {
            tvChatRemain.setText(
               getString(
                  R.string.string_id_remain_time,
                  *arrayOf<Any>(Integer.valueOf(AppConfig2.chatQuota))
               )
            )
         } else {
            tvChatRemain.setText(getString(R.string.string_id_no_remain))
         }
         if (AppConfig2.highScoreRemainCount > 0) {
            tvHighScoreRemain.setText(
               getString(
                  R.string.string_id_remain_time,
                  *arrayOf<Any>(Integer.valueOf(AppConfig2.highScoreRemainCount))
               )
            )
         } else {
            tvHighScoreRemain.setText(getString(R.string.string_id_no_remain))
         }
         if (AppConfig2.charmTestChances <= 0) {
            tvCharmTestRemain.setText(getString(R.string.string_id_no_remain))
            // The charm-test row is handled last, so returning here ends the VIP branch early.
            return
         }
         tvCharmTestRemain.setText(
            getString(
               R.string.string_id_remain_time,
               *arrayOf<Any>(Integer.valueOf(AppConfig2.charmTestChances))
            )
         )
         // Returning skips the non-VIP layout below.
         return
      }
      // Non-VIP users see the pay bar, and the remain counts are hidden rather than cleared.
      relativeLayout = findViewById(R.id.rlVip)
      relativeLayout.visibility = View.GONE
      relativeLayout2 = findViewById(R.id.rlNonVip)
      relativeLayout2.visibility = View.VISIBLE
      linearLayout = findViewById(R.id.llPay)
      linearLayout.visibility = View.VISIBLE
      tvChatRemain.setVisibility(View.GONE)
      tvHighScoreRemain.setVisibility(View.GONE)
      tvCharmTestRemain.setVisibility(View.GONE)
   }

   /**
    * The no-argument Handler constructor binds to the Looper of the creating thread, which here is
    * onCreate's main thread. A weak reference is held so that queued messages do not keep a
    * finished activity alive.
    */
   class ActivityHandler(activity: VipCenterActivity) : Handler() {
      private var activityRef: WeakReference<VipCenterActivity>

      init {
         activityRef = WeakReference(activity)
      }

      override fun handleMessage(message: Message) {
         val activity=activityRef.get()
         // Once the activity has been collected, messages are dropped without any handling.
         if (activity!=null) {
            super.handleMessage(message)
            // Message 1009 carrying a payload refreshes the VIP state
            if (message.what == 1009 && message.obj is Envelope2.Payload) {
               activity.updateVipState()
            }
         }
      }
   }
}
