/*
 * Builds and shows the app's popups through one shared OverlayWindow, which the first show call
 * creates with the Context it was given and every later call reuses. Each show method inflates its
 * own layout and fills its views from the arguments or AppConfig2 values. It then hands the view
 * to replaceView, wires the listeners, and finally calls show or showOverlay with tokenView as the
 * anchor. Because the window is shared, every new call passes its view to that same window, and
 * dismiss, isShowing and the nested Dismiss listener objects all act on it.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.net.common.Item
import com.solvano.base.util.CornerTransform
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.view.RoundProgressView
import org.json.JSONObject

object PopupHelper {
    /**
     * Returns the object itself, so callers that go through instance and callers that use
     * PopupHelper directly share the same window state.
     */
    val instance get() = this

    /**
     * Null until the first show call; nothing here sets it back to null, so from then on it is
     * reused across all popups.
     */
    private var popupDialog: OverlayWindow? = null
        get() = field

    fun isShowing(): Boolean {
        return if (popupDialog != null) {
            // Reports false when no window has been created yet; otherwise it defers to the
            // window's own state.
            return popupDialog!!.isShowing() ?: false
        } else false
    }

    fun dismiss() {
        // Does nothing before the first popup has been shown.
        popupDialog?.dismiss()
    }

    fun showMessageList(
        context: Context, textList: ArrayList<String>,
        clickList: ArrayList<View.OnClickListener>, tokenView: View
    ) {
        // Created lazily with this call's context; later calls that pass a different context still
        // reuse this first window.
        if (popupDialog == null)
            popupDialog = OverlayWindow(context)

        val popupView = View.inflate(context, R.layout.popup_msg_list_layout, null)
        val content = popupView.findViewById<LinearLayout>(R.id.ll_content)
        val ivClose = popupView.findViewById<ImageView>(R.id.iv_close)

        popupDialog!!.replaceView(popupView)
        ivClose.setOnClickListener(DismissMessageListListener)
        val size = textList.size
        // textList and clickList are read in parallel by index, so clickList needs at least
        // textList.size entries. With 3 texts and 2 listeners the third pass throws before the
        // window is shown, and any extra listeners are ignored.
        for (i in 0 until size) {
            val textView = TextView(context)
            textView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.setTextColor(ContextCompat.getColor(context, R.color.title_color))
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.title_size2)
            )
            // One dimension serves as padding on all four sides; toInt drops the fraction, so
            // 24.75px becomes 24.
            val margin = context.resources.getDimension(R.dimen.basic_activity_margin3).toInt()
            textView.setPadding(margin, margin, margin, margin)
            textView.setBackgroundResource(R.drawable.item_click_bg)
            // Long entries stay on one line and end in an ellipsis.
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
            val tp = textView.paint
            tp.isFakeBoldText = true
            textView.text = textList[i]
            // A row runs only the caller's listener; within this method only iv_close dismisses
            // the window.
            textView.setOnClickListener(clickList[i])
            content.addView(textView)
        }
        popupDialog!!.show(tokenView)
    }


    fun showConfirm(
        context: Context, detailsText: String, buttonText: String,
        clickListener: View.OnClickListener, tokenView: View
    ) {
        if (popupDialog == null)
            popupDialog = OverlayWindow(context)

        val popupView = View.inflate(context, R.layout.popup_confirm_layout, null)
        val tvText = popupView.findViewById<TextView>(R.id.tv_details)
        val tvButton = popupView.findViewById<TextView>(R.id.tv_button)
        val close = popupView.findViewById<ImageView>(R.id.iv_close)

        popupDialog!!.replaceView(popupView)
        close.setOnClickListener(DismissConfirmListener)
        tvText.text = detailsText
        tvButton.text = buttonText
        // The button runs only the caller's listener and leaves dismissing to it, while the close
        // icon dismisses through DismissConfirmListener.
        tvButton.setOnClickListener(clickListener)
        popupDialog!!.show(tokenView)
    }

    fun showPayWay(
        context: Context, wechatPayCls: View.OnClickListener,
        alipayCls: View.OnClickListener, price: Float, tokenView: View
    ) {
        if (popupDialog == null)
            popupDialog = OverlayWindow(context)

        val popupView = View.inflate(context, R.layout.popup_pay_way_layout, null)
        val tvTitle = popupView.findViewById<TextView>(R.id.tv_title)
        val llWechatPay = popupView.findViewById<RelativeLayout>(R.id.rlWechatPay)
        val llAliPay = popupView.findViewById<RelativeLayout>(R.id.rlAliPay)
        val close = popupView.findViewById<ImageView>(R.id.iv_close)

        popupDialog!!.replaceView(popupView)
        close.setOnClickListener(DismissPayWayListener)

        // Both payment rows forward to the caller's listeners and do not dismiss here.
        llWechatPay.setOnClickListener(wechatPayCls)
        llAliPay.setOnClickListener(alipayCls)
        // %.0f drops the fraction with half-up rounding, so a price of 12.5 shows as 13 and 29.99
        // as 30. The result is appended straight after the resource text with no separator.
        val payPrice = context.getString(R.string.string_id_pay_money) + (String.format("%.0f", price))
        tvTitle.text = payPrice

        popupDialog!!.show(tokenView)
    }

    fun showDialogConfirm(
        context: Context, content: String, tokenView: View,
        confirm: View.OnClickListener?,
        cancel: View.OnClickListener?
    ) {
        if (popupDialog == null)
            popupDialog = OverlayWindow(context)

        val popupView = View.inflate(context, R.layout.popup_dialog_confirm_layout, null)
        val tvContent = popupView.findViewById<TextView>(R.id.tv_content)
        val tvCancel = popupView.findViewById<TextView>(R.id.tv_cancel)
        val btnConfirm = popupView.findViewById<Button>(R.id.btn_confirm)

        tvContent.text = content

        popupDialog!!.replaceView(popupView)


        // Runs the optional cancel callback first and then dismisses; with a null cancel the tap
        // only dismisses.
        tvCancel.setOnClickListener {
            cancel?.onClick(tvCancel)
            popupDialog!!.dismiss()
        }

        // Confirm does not dismiss here, so the window stays open unless the callback closes it;
        // with a null confirm the button does nothing.
        btnConfirm.setOnClickListener {
            confirm?.onClick(btnConfirm)
        }

        popupDialog!!.show(tokenView)
    }

    /**
     * Shows a view the caller built and forwards isIntercept to showOverlay, whereas the
     * fixed-layout popups call show.
     */
    fun showView(context: Context, rootView: View, tokenView: View, isIntercept: Boolean) {
        if (popupDialog == null)
            popupDialog = OverlayWindow(context)
        popupDialog!!.apply {
            replaceView(rootView)
            showOverlay(tokenView, isIntercept)
        }
    }

    fun showUserTime(context: Context, user: Item, tokenView: View, isIntercept: Boolean) {
        if (popupDialog == null)
            popupDialog = OverlayWindow(context)

        val popupView = LayoutInflater.from(context).inflate(R.layout.layout_high_user_time, null)
        val ll_user_time = popupView.findViewById<LinearLayout>(R.id.ll_user_time)
        val layout_user = popupView.findViewById<View>(R.id.layout_user)
        val iv_avator = popupView.findViewById<ImageView>(R.id.iv_avator)
        val tv_user_name = popupView.findViewById<TextView>(R.id.tv_user_name)
        val tv_local = popupView.findViewById<TextView>(R.id.tv_local)
        val roundProgressView = popupView.findViewById<RoundProgressView>(R.id.roundProgressView)

        // Copies tokenView's current size, so tokenView must already be laid out; before layout
        // its width and height are 0.
        layout_user.layoutParams.width = tokenView.width
        layout_user.layoutParams.height = tokenView.height

        // Deferred with post so that ll_user_time and layout_user have been measured; read any
        // earlier, their heights would be 0.
        popupView.post {
            val location = IntArray(2)
            tokenView.getLocationInWindow(location)

            ll_user_time.x = location[0].toFloat()
            // Aligns the left edge with tokenView and raises the block by the height ll_user_time
            // has beyond layout_user. For example, a token at (40, 500) with a 300-high block and
            // a 200-high layout_user gives x=40, y=400.
            ll_user_time.y = location[1].toFloat() - (ll_user_time.height - layout_user.height)
        }

        // Only the first avatar is loaded, as a thumbnail; a null or empty list leaves the image
        // view as the layout defines it.
        if (user.avator != null
            && user.avator.isNotEmpty()
        ) {
            val avator = user.avator[0]
            ImageLoader.loadUrlCorner(
                context,
                ImageHelper.getThumbUrl(avator), iv_avator, CornerTransform.CornerType.ALL,
                R.drawable.middle_top_round_rect_background
            )
        }

        tv_user_name.text = user.nickname
        tv_local.text = user.age.toString() + "岁 " + user.city

        // Fixed value, the same for every user.
        roundProgressView.progress = 0.3f
        // Tapping anywhere on the block dismisses the shared window.
        ll_user_time.setOnClickListener(DismissUserTimeListener)

        popupDialog!!.apply {
            replaceView(popupView)
            showOverlay(tokenView, isIntercept)
        }
    }

    /**
     * Alias that forwards the same arguments unchanged.
     */
    fun showPayDialog(
        context: Context, candyPayCls: View.OnClickListener,
        vipPayCls: View.OnClickListener, popupType: Int, tokenView: View
    ) = showVipPayGuide(context, candyPayCls, vipPayCls, popupType, tokenView)

    fun showVipPayGuide(
        context: Context, candyPayCls: View.OnClickListener,
        vipPayCls: View.OnClickListener, popupType: Int, tokenView: View
    ) {
        if (popupDialog == null)
            popupDialog = OverlayWindow(context)

        val popupView = View.inflate(context, R.layout.popup_vip_pay_guide_layout, null)
        val tvTitle = popupView.findViewById<TextView>(R.id.tvTitle)
        val tvSubtitle = popupView.findViewById<TextView>(R.id.tvSubtitle)
        val llCandyPay = popupView.findViewById<LinearLayout>(R.id.llCandyPay)
        val tvPrice = popupView.findViewById<TextView>(R.id.tvPrice)
        val llVipPay = popupView.findViewById<LinearLayout>(R.id.llVipPay)
        val tvGuideTitle = popupView.findViewById<TextView>(R.id.tvGuideTitle)
        val tvGuideSubtitle = popupView.findViewById<TextView>(R.id.tvGuideSubtitle)
        val close = popupView.findViewById<ImageView>(R.id.iv_close)

        // popupType selects the texts and the price source: 2000 uses chatPrice, 2001 mapPrice,
        // 2002 testPrice and 2003 matchPrice. Any other value leaves the layout's default texts,
        // and only 2000 hides tvSubtitle while the others show it.
        when (popupType) {
            2000 -> {
                val titleText = "您今天的免费次数用光啦，通过以下方式开启聊天"
                tvTitle.text = titleText
                tvSubtitle.visibility = View.GONE
                val candyPrice = AppConfig2.chatPrice
                tvPrice.text = candyPrice.toString()
                tvGuideTitle.text = "免费聊天"
                // The saving shown is chatPrice times 100, so a chatPrice of 5 gives 500.
                val guideSubtitle = "会员专享，每天100次，省${candyPrice * 100}个真心币"
                tvGuideSubtitle.text = guideSubtitle
            }
            2001 -> {
                // Chooses between the two titles by comparing AppConfig2.gender with
                // AppConfig.stateOne.
                val titleText = if (AppConfig2.gender == AppConfig.stateOne)
                    "查看plmm聚集地"
                else "查看sqgg聚集地"
                tvTitle.text = titleText
                val subtitleText = "您可以通过以下方式查看"
                tvSubtitle.text = subtitleText
                tvSubtitle.visibility = View.VISIBLE
                tvPrice.text = AppConfig2.mapPrice.toString()
                tvGuideTitle.text = "免费三次"
                // The saving is mapPrice times 3, so a mapPrice of 10 gives 30.
                val guideSubtitle = "会员专享，省${AppConfig2.mapPrice*3}个真心币"
                tvGuideSubtitle.text = guideSubtitle
            }
            2002 -> {
                val titleText = context.getString(R.string.string_id_re_score)
                tvTitle.text = titleText
                val subtitleText = "你可以选择以下方式购买"
                tvSubtitle.text = subtitleText
                tvSubtitle.visibility = View.VISIBLE
                val testPrice = AppConfig2.testPrice
                tvPrice.text = testPrice.toString()
                tvGuideTitle.text = "免费测试"
                // The saving here is testPrice itself, not multiplied.
                val guideSubtitle = "会员专享，每天免费1次，省${testPrice}个真心币"
                tvGuideSubtitle.text = guideSubtitle
            }
            2003 -> {
                val titleText = "遇见更多小可爱"
                tvTitle.text = titleText
                val subtitleText = "你可以选择以下方式购买"
                tvSubtitle.text = subtitleText
                tvSubtitle.visibility = View.VISIBLE
                tvPrice.text = AppConfig2.matchPrice.toString()
                tvGuideTitle.text = "免费匹配"
                // The saving is matchPrice times 2, so a matchPrice of 8 gives 16.
                val guideSubtitle = "会员专享，省${AppConfig2.matchPrice*2}个真心币"
                tvGuideSubtitle.text = guideSubtitle
            }
        }

        popupDialog!!.replaceView(popupView)
        close.setOnClickListener {
            // Report the close of the map popup, with the balance when shown from nsv_mine
            if (popupType == 2001) {
                // Only the nsv_mine and v_map anchors report, with event ids 212 and 217. Any
                // other anchor, and any popupType other than 2001, only dismisses.
                if (tokenView.id == R.id.nsv_mine) {
                    val extra = JSONObject()
                    extra.put("balance", AppConfig2.candyCount)
                    LogReporter.getInstance().report(0, 212, extra.toString())
                } else if (tokenView.id == R.id.v_map) {
                    LogReporter.getInstance().report(0, 217, "")
                }
            }
            // Dismisses only after reporting, so the report is sent on every close.
            popupDialog!!.dismiss()
        }

        // Both purchase rows only forward to the caller; neither dismisses here.
        llCandyPay.setOnClickListener(candyPayCls)
        llVipPay.setOnClickListener(vipPayCls)

        popupDialog!!.show(tokenView)
    }

    /**
     * These listeners dismiss the shared window, whatever popup it shows at click time. They
     * depend on popupDialog existing, which each show method ensures before it attaches them.
     */
    object DismissUserTimeListener : View.OnClickListener {
        override fun onClick(v: View) {
            popupDialog!!.dismiss()
        }
    }

    object DismissConfirmListener : View.OnClickListener {
        override fun onClick(v: View) {
            popupDialog!!.dismiss()
        }
    }

    object DismissMessageListListener : View.OnClickListener {
        override fun onClick(v: View) {
            popupDialog!!.dismiss()
        }
    }

    object DismissPayWayListener : View.OnClickListener {
        override fun onClick(v: View) {
            popupDialog!!.dismiss()
        }
    }

    fun showCoverPopup(
        context: Context,
        confirmCls: View.OnClickListener,
        title: String,
        content: String,
        buttonString: String,
        resId: Int,
        tokenView: View
    ) {
        // Same as showCover with no close callback, so the close icon only dismisses.
        showCover(
            context,
            confirmCls,
            null,
            title,
            content,
            buttonString,
            resId,
            tokenView
        )
    }

    fun showCover(
        context: Context,
        confirmCls: View.OnClickListener,
        closeCls: View.OnClickListener?,
        title: String,
        content: String,
        buttonString: String,
        resId: Int,
        tokenView: View
    ) {
        if (popupDialog == null)
            popupDialog = OverlayWindow(context)

        val popupView = View.inflate(context, R.layout.popup_with_cover, null)
        val ivCover = popupView.findViewById<ImageView>(R.id.ivCover)
        val tvTitle = popupView.findViewById<TextView>(R.id.tvTitle)
        val tvContent = popupView.findViewById<TextView>(R.id.tvContent)
        val btnButton = popupView.findViewById<Button>(R.id.btOk)
        val imageClose = popupView.findViewById<ImageView>(R.id.ivClose)

        ivCover.setImageResource(resId)
        tvTitle.text = title

        // An empty content hides the text view entirely, rather than showing a blank line.
        if (TextUtils.isEmpty(content)) tvContent.visibility = View.GONE
        else {
            tvContent.visibility = View.VISIBLE
            tvContent.text = content
        }

        // An empty buttonString keeps the label defined in the layout.
        if (!TextUtils.isEmpty(buttonString)) btnButton.text = buttonString

        popupDialog!!.replaceView(popupView)
        // Runs the optional close callback with the icon view and then dismisses; the confirm
        // button runs only confirmCls.
        imageClose.setOnClickListener { v ->
            closeCls?.onClick(v)
            popupDialog!!.dismiss()
        }
        btnButton.setOnClickListener(confirmCls)

        popupDialog!!.apply {
            // Passes false for isIntercept, unlike showView, which lets the caller choose.
            showOverlay(tokenView, false)
        }
    }

    /**
     * Shows a popup with up to three avatars from the given list
     */
    fun showAvatars(
        context: Context,
        confirmCls: View.OnClickListener,
        closeCls: View.OnClickListener?,
        avatarUrlList: ArrayList<String>,
        tokenView: View
    ) {
        if (popupDialog == null)
            popupDialog = OverlayWindow(context)

        val popupView = View.inflate(context, R.layout.popup_with_avatar, null)
        val ivCover = popupView.findViewById<ImageView>(R.id.ivCover)
        val ivCoverLeft = popupView.findViewById<ImageView>(R.id.ivCoverLeft)
        val ivCoverRight = popupView.findViewById<ImageView>(R.id.ivCoverRight)
        val btnButton = popupView.findViewById<Button>(R.id.btOk)
        val imageClose = popupView.findViewById<ImageView>(R.id.ivClose)

        // Indices 0, 1 and 2 fill the centre, left and right images. An empty list loads none, and
        // entries past the third are ignored, so with two URLs the right image keeps its layout
        // content.
        if (avatarUrlList.size > 0) {
            val central = avatarUrlList[0]
            // Uses the full-size URL, unlike the thumbnail in showUserTime, and each image is
            // loaded blurred with the same argument 20.
            ImageLoader.loadUrlBlurred(context, ImageHelper.getFullUrl(central), ivCover, 20)
        }
        if (avatarUrlList.size > 1) {
            val left = avatarUrlList[1]
            ImageLoader.loadUrlBlurred(context, ImageHelper.getFullUrl(left), ivCoverLeft, 20)
        }
        if (avatarUrlList.size > 2) {
            val right = avatarUrlList[2]
            ImageLoader.loadUrlBlurred(context, ImageHelper.getFullUrl(right), ivCoverRight, 20)
        }

        popupDialog!!.replaceView(popupView)
        imageClose.setOnClickListener { v ->
            closeCls?.onClick(v)
            popupDialog!!.dismiss()
        }
        btnButton.setOnClickListener(confirmCls)

        // Shown without intercepting, the same way as showCover.
        popupDialog!!.apply {
            showOverlay(tokenView, false)
        }
    }
}
