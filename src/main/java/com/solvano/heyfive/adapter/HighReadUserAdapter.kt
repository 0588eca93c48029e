/*
 * Fills a RecyclerView with user cards and, on one marker row, with a purchase button for mall
 * prop 3. Each card shows an avatar, name, age and city, and a round ring whose value comes from
 * how long ago the user's lastTime was. Binding stores that value on the holder. When the row is
 * attached to the window, the ring is reset to zero and a main-thread coroutine steps it back up
 * to the stored value. Detaching or rebinding the row cancels that coroutine. Tapping a card
 * reports a stat and opens the user's profile with page type 1 or 2.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.common.Item
import com.google.gson.JsonObject
import com.solvano.base.util.CornerTransform
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.view.MyLottieAnimationView
import com.solvano.heyfive.view.RoundProgressView
import com.solvano.heyfive.view.SuperShowButtonItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Binds Item rows, but a row whose userKey is "super_show_key" shows the super show button instead
 * of a user card. Each page type's list carries its own time (visit or read) in lastTime.
 */
class HighReadUserAdapter(private val mContext: Context, private val pageType: Int, private val briefUserList: ArrayList<Item>) : BaseAdditionalAdapter(briefUserList) {
    /**
     * Runs each time a row comes on screen: footers start their Lottie view, and visible user
     * rings replay from zero.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is FooterViewHolder){
            val lottieAnimationView = holder.itemView.findViewById<MyLottieAnimationView>(R.id.myLottieAnimationView)
            lottieAnimationView.playAnimation()
        } else if(holder is MyViewHolder){
            if (holder.progressView.visibility == View.VISIBLE){
                // Reads the value saved at bind time, because the ring is cleared on the next
                // line; reading progress after the reset would give 0 and the loop would not run.
                val changeProgress = holder.targetProgress
                holder.progressView.progress = 0f
                // Cancels any job still running, so two coroutines never step the same ring at
                // once.
                holder.progressJob?.cancel()
                // GlobalScope is not tied to the view, so only the cancels in detach and bind stop
                // this loop.
                holder.progressJob = GlobalScope.launch(Dispatchers.Main) {
                    animateProgress(holder, changeProgress)
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is MyViewHolder) {
            // Stops stepping once the row leaves the screen, so the loop does not keep writing to
            // a holder that may be recycled.
            holder.progressJob?.cancel()
        }
    }

    /**
     * Runs on the main thread. Every 20 ms it applies a step of 0.01, so a
     * target of 0.5 takes about 50 steps, roughly one second.
     */
    private suspend fun animateProgress(holder: MyViewHolder, changeProgress: Float){
        // 改变progress的动画
        var curProgress = holder.progressView.progress
        // Does nothing if the ring is already at or above the target. Example: a target of 0.255
        // takes 26 steps, and the last step is clamped.
        while (curProgress<changeProgress){
            curProgress += 0.01f
            // Clamps the final step so the ring lands exactly on the target instead of
            // overshooting by up to 0.01.
            if (curProgress > changeProgress)
                curProgress = changeProgress
            holder.progressView.progress = curProgress
            delay(20)
        }
    }
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means the parent's layout params are not applied to the row
        // root.
        val view = View.inflate(mContext, R.layout.item_high_read_user, null)
        return MyViewHolder(view)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = briefUserList[position]
        val viewHolder = holder as MyViewHolder
        // Drops any animation left from the item this recycled holder showed before; the ring is
        // set directly below and animated again on attach.
        viewHolder.progressJob?.cancel()
        when(user.userKey){
            "super_show_key" -> {
                // For the marker row, only the button is shown; the card's text, avatar and ring
                // are not filled in.
                viewHolder.superShowButton.visibility = View.VISIBLE
                bindSuperShowButton(viewHolder.superShowButton)
            }
            else -> {
                viewHolder.superShowButton.visibility = View.GONE
                // Hides the button explicitly, since this holder may have shown the marker row
                // earlier.
                viewHolder.moreView.visibility = View.GONE

                // Only the first avatar URL is used, as a thumbnail. When the list is null or
                // empty, no load is made and the ImageView is left as it is.
                user.avator?.takeIf {it.isNotEmpty()}?.let {
                    ImageLoader.loadUrlCorner(mContext, ImageHelper.getThumbUrl(it[0]), viewHolder.avatar, CornerTransform.CornerType.ALL, R.drawable.middle_top_round_rect_background)
                }
                viewHolder.nameView.text = user.nickname
                // For example, age 25 and city C give "25岁 C".
                viewHolder.localView.text = user.age.toString() + "岁 " + user.city
                if (!AppConfig2.isProgressHidden){
                    viewHolder.progressView.visibility = View.VISIBLE
                    // Elapsed days since lastTime: current seconds minus lastTime, divided by
                    // 86400. Both page types use the same formula. For example, a lastTime 12
                    // hours ago gives 43200 / 86400 = 0.5.
                    val progress = if (pageType == 1){
                        (System.currentTimeMillis()/1000f - (user.lastTime))/(24*60*60)
                    }else{
                        (System.currentTimeMillis()/1000f - (user.lastTime))/(24*60*60)
                    }
                    // The 0.125 offset keeps a just-seen user's ring from starting empty; 0.5
                    // elapsed days displays as 0.625.
                    viewHolder.progressView.progress = 0.125f + progress
                    // Saved for onViewAttachedToWindow, which resets the ring to 0 and animates
                    // back to this value.
                    viewHolder.targetProgress = viewHolder.progressView.progress
                } else{
                    viewHolder.progressView.visibility = View.GONE
                }

                viewHolder.itemView.setOnClickListener{
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("userid", user.userKey)
                    // This local shadows the constructor's pageType. Page 1 reports code 162 and
                    // opens the profile with 1; any other page type reports 168 and opens it with
                    // 2.
                    val pageType = if (pageType == 1){
                        MarkReporter.StatsReporterHolder.getInstance().report(ActionCodes.codeSixHundred, 162, jsonObject.toString())
                        1
                    } else{
                        MarkReporter.StatsReporterHolder.getInstance().report(ActionCodes.codeSixHundred, 168, jsonObject.toString())
                        2
                    }
                    ActivityNavigator.openUserProfile(mContext, user.userKey, pageType)
                }
            }
        }
    }

    /**
     * Prop 3 is fetched with !!, so a null from findMallProps throws here. Usage code 119 is
     * reported every time a marker row is bound.
     */
    private fun bindSuperShowButton(c: SuperShowButtonItem) {
        val mallPropsBean: MallPropsBean =
            AppConfig.findMallProps(3)!!
        PhoneUtils
            .reportPropUsage(ActionCodes.codeSixHundred, 119)
        c.setLayoutType(2)
        c.bindMallPropsBean(mallPropsBean)
        c.findViewById<RelativeLayout>(R.id.rlEquipmentRight).setOnClickListener {
            // A tap does anything only when the prop's own state or AppConfig2.propState equals
            // AppConfig.viewModeGrid.
            if (mallPropsBean.propState == AppConfig.viewModeGrid || AppConfig2.propState == AppConfig.viewModeGrid) {
                // With several prices, the tap opens the full super show page. With one price, the
                // first tap selects that price and a later tap buys it.
                if (mallPropsBean.mallPropsPrices.size > 1) {
                    ActivityNavigator.openSuperShow(mContext, mallPropsBean)
                    PhoneUtils.reportAllMallProps(
                        ActionCodes.codeSixHundred,
                        128,
                        mallPropsBean
                    )
                } else {
                    if (!c.isPriceLayoutVisible) {
                        //选择对应道具的时间档位
                        c.setPriceSelected(true)
                        PhoneUtils.reportMallPropPrice(
                            ActionCodes.codeSixHundred,
                            120, mallPropsBean.mallPropsPrices[0]
                        )
                    } else {
                        // Stops before any request when checkChatQuota returns false for the
                        // single price's discount price.
                        if (!PhoneUtils
                                .checkChatQuota(mContext, mallPropsBean.mallPropsPrices[0].discountPrice)
                        ) {
                            return@setOnClickListener
                        }
                        // The Handler is created here on the click's thread. A reply with what
                        // 1067 makes a MainTabActivity show recharge and refresh the account; any
                        // other message is ignored.
                        ApiRequests.submitSuperShowPurchase(
                            mContext,
                            mallPropsBean.mallPropsPrices[0].priceSelectId,
                            object : Handler() {
                                override fun handleMessage(msg: Message) {
                                    if (msg.what == 1067) {
                                        if (mContext is MainTabActivity) {
                                            mContext.showRecharge()
                                            mContext.refreshAccount()
                                        }
                                    }
                                }
                            })
                        // Reporting code 121 and setting prop state 1 happen right after the
                        // request is sent, not when its reply arrives.
                        PhoneUtils.reportMallPropPrice(
                            ActionCodes.codeSixHundred,
                            121, mallPropsBean.mallPropsPrices[0]
                        )
                        c.setPropState(1)
                    }
                }
            }
        }
    }
    /**
     * Looks up the row's views once per inflated row and holds the row's animation state.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val avatar = itemView.findViewById<ImageView>(R.id.iv_avatar)
        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        val localView = itemView.findViewById<TextView>(R.id.tv_local)
        val moreView = itemView.findViewById<RelativeLayout>(R.id.rl_more)
        val progressView = itemView.findViewById<RoundProgressView>(R.id.roundProgressView)
        val superShowButton = itemView.findViewById<SuperShowButtonItem>(R.id.superShowButtonItem)
        /**
         * The running ring coroutine; it is cancelled on rebind and detach.
         */
        var progressJob: Job? = null
        /**
         * The last value bound for the ring, replayed on each attach.
         */
        var targetProgress = 0f
    }
}
