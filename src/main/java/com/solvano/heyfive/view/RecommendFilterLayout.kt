/*
 * Shows a card for one filter offer with its cover, title, colours and prices, and switches
 * between an unpaid, a paying and a paid look. bindModel fills the card from a CacheItem and asks
 * FilterRepository whether the offer's pageNo was saved before, which chooses the paid look or the
 * unpaid look. Tapping the unpaid panel notifies the PayClickListener and shows the paying panel.
 * Tapping the paying panel, once checkChatQuota passes, calls fetchFilteredUsers with the handler.
 * Replies reach onPayMessage, which either shows an error or saves the users and opens the profile
 * list. bindModel must run first, because customModel, which it sets, is read by the later steps.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.net.message.CacheRequest2
import app.net.message.CacheUpdate2
import app.net.common.Item
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.BaseActivity
import com.solvano.heyfive.activity.UserProfileListActivity
import com.solvano.heyfive.bean.FilterBean
import com.solvano.heyfive.db.FilterRepository
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PropsService
import org.json.JSONObject

class RecommendFilterLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Created with Handler(), so it is bound to the looper of the thread that builds this view.
     * fetchFilteredUsers replies arrive here and go on to onPayMessage.
     */
    private val handler = MessageHandler(this)
    /**
     * Set by bindModel and null until then; while it is null, showProfileList does nothing.
     */
    private var customModel: CacheRequest2.CachePayload.CacheItem? = null
    private var payListener: PayClickListener? = null
    /**
     * Filled only when showProfileList saves a new filter, and read by the report sent for reply
     * code 1042, so it can still be empty there.
     */
    private var filterTitle = ""
    /**
     * Holds the last value passed to setPageState: 1 unpaid, 2 paid, 3 paying, as the branch
     * comments there say.
     */
    var mState = 0

    val state: Int
        get() = mState

    init {
        // The layout is inflated with no parent and then added as a child of this FrameLayout.
        addView(View.inflate(context, R.layout.layout_recommend_filter, null))
        var origin = findViewById<TextView>(R.id.tv_old_token)//old price
        var paint = origin.getPaint()
        // setFlags replaces all of the paint's flags, so the old price is drawn struck through and
        // antialiased and any other flag is dropped.
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG);
        this.setPageState(1)

        // The dimension is read once, in pixels, and reused for all three setBounds calls below.
        val stroke = context.resources.getDimension(R.dimen.basic_activity_margin2)
        findViewById<RoundLayout>(R.id.rl_new).setBounds(0.toFloat(), 0.toFloat(),stroke, stroke)
        findViewById<ChatBubbleTextView>(R.id.tv_title_old).setBounds(0.toFloat(), 0.toFloat(),stroke, stroke)
        findViewById<RoundLayout>(R.id.rl_paying_bg).setBounds(stroke, stroke, stroke,stroke)

        // This stores the same value that setPageState(1) above already stored.
        mState = 1
    }

    fun setOnClickPayListener (listener: PayClickListener) {
        payListener = listener
    }

    /**
     * Only 1, 2 and 3 change visibility. Any other value is stored in mState but leaves the panels
     * as they were. In state 2 both the unpaid and the paid panels are visible.
     */
    fun setPageState(state: Int) {
        mState = state
        when (state) {
            1 ->{//not pay
                findViewById<LinearLayout>(R.id.ll_not_pay).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_pay_suc).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_paying).visibility = View.GONE
            }
            2 ->{//pay finished
                findViewById<LinearLayout>(R.id.ll_not_pay).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_pay_suc).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_paying).visibility = View.GONE
            }
            3 ->{//paying
                findViewById<LinearLayout>(R.id.ll_not_pay).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_pay_suc).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_paying).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Forwards every message it receives to onPayMessage of the layout it was given.
     */
    class MessageHandler(private val layout: RecommendFilterLayout) : Handler() {
        override fun handleMessage(msg: Message) {
            layout.onPayMessage(msg)
        }
    }

    interface PayClickListener {
        fun onPayClick()
    }

    /**
     * Codes other than 1041 and 1042 are ignored. Both known codes re-enable the paying panel that
     * the paying click disabled, but for 1042 this only happens when obj is a String.
     */
    fun onPayMessage(msg: Message) {
        when (msg.what) {
            1042 -> {
                if (msg.obj is String) {
                    val btn = findViewById<FrameLayout>(R.id.fl_paying)
                    btn.isClickable = true
                    // When arg1 equals pushTypeGift, the text is shown as a crouton and a report
                    // is sent; otherwise it is shown as a short toast. The cast requires the
                    // view's context to be a BaseActivity.
                    if (msg.arg1 == AppConfig.pushTypeGift) {
                        DialogUtil.showCroutonNoti(context as BaseActivity, msg.obj.toString(), false, null)

                        //report
                        val props = JsonObject()
                        props.addProperty("filter", filterTitle)
                        props.addProperty("isRepeatFilter", false)
                        PropsService.instance.report(ActionCodes.codeFourHundred, 89, props.toString())
                    } else {
                        ToastUtils.showShort(msg.obj.toString())
                    }
                }
            }
            1041 -> {
                val btn = findViewById<FrameLayout>(R.id.fl_paying)
                btn.isClickable = true
                // The panel is re-enabled even when obj is not a CacheBatch, but the card moves to
                // the paid state only when it is one.
                if (msg.obj is CacheUpdate2.CacheBatch) {
                    val list = (msg.obj as CacheUpdate2.CacheBatch).entries
                    showProfileList(list)
                    setPageState(2)
                    // Removing the listener stops the unpaid panel from starting the pay flow
                    // again after the filter has been paid.
                    findViewById<LinearLayout>(R.id.ll_not_pay).setOnClickListener(null)
                }
            }
        }

    }

    /**
     * Saves the filter only the first time for a given pageNo, so a repeated fetch keeps the user
     * list already stored. The profile list activity is launched either way.
     */
    private fun showProfileList(items: Array<Item>) {
        customModel?.apply {
            if (FilterRepository.findFilterByModelId(pageNo) == null) {
                val filterBean = FilterBean()
                filterBean.modelId = this.pageNo
                // version is stored as the old price and ttl as the new price, which is the same
                // mapping bindModel uses when it displays them.
                filterBean.oldPrice = this.version
                filterBean.newPrice = ttl
                filterBean.title = this.value
                filterTitle = filterBean.title
                filterBean.userList = FilterRepository.toUserBeans(items)
                FilterRepository.saveFilter(filterBean)
            }

            UserProfileListActivity.launchWithModelId(context, 7, this.value, this.pageNo)
        }
    }

    /**
     * etag is parsed as a colour after a "#" prefix, so "FF8800" becomes #FF8800; a value that
     * does not parse makes Color.parseColor throw IllegalArgumentException. index 0 hides the
     * struck-through old price, and any other index shows version followed by a heart.
     */
    fun bindModel(model: CacheRequest2.CachePayload.CacheItem, index: Int) {
        customModel = model
        ImageLoader.loadUrlCornered(MyApplication.instance.appContext, ImageHelper.toAbsoluteUrl(model.key), findViewById<ImageView>(R.id.iv_cover_old), R.drawable.middle_top_round_rect_background)
        findViewById<ChatBubbleTextView>(R.id.tv_title_old).text = model.value
        findViewById<ChatBubbleTextView>(R.id.tv_title_old).setBgColor(Color.parseColor("#${model.etag}"))
        ImageLoader.loadUrlCornered(MyApplication.instance.appContext, ImageHelper.toAbsoluteUrl(model.key), findViewById<ImageView>(R.id.iv_cover_new), R.drawable.middle_top_round_rect_background)
        findViewById<TextView>(R.id.tv_title_new).text = model.value
        findViewById<RoundLayout>(R.id.rl_new).setBgColor(Color.parseColor("#${model.etag}"))
        findViewById<RoundLayout>(R.id.rl_paying_bg).setBgColor(Color.parseColor("#${model.etag}"))
        findViewById<TextView>(R.id.tv_new_token).text = model.ttl.toString()
        if (index == 0) {

            findViewById<TextView>(R.id.tv_old_token).visibility = View.GONE
        } else {

            findViewById<TextView>(R.id.tv_old_token).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_old_token).text = "${model.version}♡"
        }

        // A stored filter for this pageNo means the offer was paid for earlier.
        val filter = FilterRepository.findFilterByModelId(model.pageNo)
        if (filter == null) {
            this.setPageState(1)// 未支付
            findViewById<LinearLayout>(R.id.ll_not_pay).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    payListener?.onPayClick()
                    // Switching to state 3 hides the unpaid panel, so this listener cannot fire
                    // again until the card is rebound.
                    setPageState(3)

                    val filterParam = JsonObject()
                    filterParam.addProperty("filter", model.value)
                    filterParam.addProperty("charged", 0)
                    filterParam.addProperty("price", model.ttl)
                    PropsService.instance.reportOnce(ActionCodes.codeFourHundred, 48, filterParam.toString())
                }
            })

        } else {

            // Copies the current model's prices onto the stored filter before saving it again, so
            // the repository follows price changes.
            filter.newPrice = model.ttl
            filter.oldPrice = model.version
            FilterRepository.saveFilter(filter)
            this.setPageState(2)//已经支付了
            findViewById<LinearLayout>(R.id.ll_not_pay).setOnClickListener(null)
            // Only the first three users get avatars. With fewer than three users, the remaining
            // avatar views keep whatever they showed before.
            for (i in filter.userList.indices) {
                when (i) {
                    0 -> {
                        ImageLoader.loadUrl(MyApplication.instance.appContext, ImageHelper.getThumbUrl(filter.userList[0].avator[0]), findViewById<ImageView>(R.id.iv_avatar1), AppConfig.defaultAvatarRes)
                    }
                    1 -> {
                        ImageLoader.loadUrl(MyApplication.instance.appContext, ImageHelper.getThumbUrl(filter.userList[1].avator[0]), findViewById<ImageView>(R.id.iv_avatar2), AppConfig.defaultAvatarRes)
                    }
                    2 -> {
                        ImageLoader.loadUrl(MyApplication.instance.appContext, ImageHelper.getThumbUrl(filter.userList[2].avator[0]), findViewById<ImageView>(R.id.iv_avatar3), AppConfig.defaultAvatarRes)
                    }
                }
            }
        }

        // This is set in both branches. Disabling the panel blocks repeated taps until
        // onPayMessage re-enables it, and checkChatQuota uses model.ttl to decide whether the
        // fetch runs.
        findViewById<FrameLayout>(R.id.fl_paying).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PhoneUtils.instance.checkChatQuota(context, model.ttl)) {
                    findViewById<FrameLayout>(R.id.fl_paying).isClickable = false
                    ApiRequests.instance.fetchFilteredUsers(context, model.pageNo, handler)
                    val filterParam = JSONObject()
                    filterParam.put("source", 3)
                    PropsService.instance.report(0, 244, filterParam.toString())
                }
            }
        })

        // Reads customModel rather than the captured model, so it opens whichever offer was bound
        // last.
        findViewById<RelativeLayout>(R.id.rl_pay_suc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UserProfileListActivity.launchWithModelId(context, 7, customModel!!.value, customModel!!.pageNo)
            }
        })

    }
}
