/*
 * Shows a purchase sheet for one mall prop offered at one or two prices, lets the user pick a
 * price and sends the purchase for that pick. onCreate reads the prop bean from the intent, binds
 * up to two SuperShowItem views and tracks the pick in selectedIndex. The buy button passes the
 * chosen priceSelectId and ActivityHandler to ApiRequests, then reports an event. The handler
 * holds the activity weakly and ends the flow on message 1067 or 1068.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.view.SuperShowItem
import org.json.JSONObject
import java.lang.ref.WeakReference

class SuperShowActivity : BaseActivity() {
    private lateinit var myHandler: ActivityHandler
    private lateinit var mallPropsBean: MallPropsBean
    /**
     * Only the first two entries are ever bound and selectable; a third or later price is never
     * shown.
     */
    private var priceList: List<MallPropsBean.MallPropsPriceBean> = emptyList()
    /**
     * Either 0 or 1, matching item1 or item2; with a single price item2 is GONE, so this stays 0.
     */
    private var selectedIndex = 0
    /**
     * Stays 0, as does moduleId, when page is not 2 to 6, and the buy report then carries zeros.
     */
    private var sourceType = 0
    private var moduleId = 0
    /**
     * Uses the same stay animation as onCreate in both directions, so opening and closing look
     * static.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(getContext(),
                R.color.h5_black_trans50), true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparentStatusBar(this, true)
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)
        super.onCreate(savedInstanceState)
        val intent = intent
        // The cast throws if the extra is missing or holds another type.
        mallPropsBean = intent.getSerializableExtra("intent_mall_props_bean") as MallPropsBean
        // A missing or empty price list closes the screen before the layout or handler is set up, so
        // nothing below runs.
        if (mallPropsBean.mallPropsPrices.isNullOrEmpty()) {
            finish()
            return
        }
        priceList = mallPropsBean.mallPropsPrices
        myHandler = ActivityHandler(this)
        setContentView(R.layout.activity_super_show)
        val tvSuperShowTitle = findViewById<TextView>(R.id.tvSuperShowTitle)
        tvSuperShowTitle.text = mallPropsBean.title
        // With one price only item1 is bound and preselected; otherwise item1 is preselected and
        // item2 shown unselected.
        if (priceList.size == 1) {
            findViewById<View>(R.id.rl_super_show_item2).visibility = View.GONE
            (findViewById<View>(R.id.rl_super_show_item1) as SuperShowItem).bindPriceWithDay(
                priceList[0], 0)
            findViewById<View>(R.id.rl_super_show_item1).isSelected = true
        } else {
            findViewById<View>(R.id.rl_super_show_item2).visibility = View.VISIBLE
            (findViewById<View>(R.id.rl_super_show_item1) as SuperShowItem).bindPriceWithDay(
                priceList[0], 0)
            (findViewById<View>(R.id.rl_super_show_item2) as SuperShowItem).bindPriceWithDay(
                priceList[1], 1)
            findViewById<View>(R.id.rl_super_show_item1).isSelected = true
            findViewById<View>(R.id.rl_super_show_item2).isSelected = false
        }
        // The two click listeners keep exactly one item selected and keep selectedIndex in step
        // with the visible selection.
        findViewById<View>(R.id.rl_super_show_item1).setOnClickListener {
            findViewById<View>(R.id.rl_super_show_item1).isSelected = true
            findViewById<View>(R.id.rl_super_show_item2).isSelected = false
            selectedIndex = 0
        }
        findViewById<View>(R.id.rl_super_show_item2).setOnClickListener {
            findViewById<View>(R.id.rl_super_show_item2).isSelected = true
            findViewById<View>(R.id.rl_super_show_item1).isSelected = false
            selectedIndex = 1
        }
        findViewById<View>(R.id.iv_close).setOnClickListener { onBackPressed() }
        // Report codes depend on the page that opened this screen
        val page = mallPropsBean.page
        // Pages 3, 5 and 6 share module 129 but keep their own source codes.
        when (page) {
            4 -> {
                sourceType = ActionCodes.codeFour
                moduleId = 115
            }
            2 -> {
                sourceType = ActionCodes.codeTwo
                moduleId = 124
            }
            6 -> {
                sourceType = ActionCodes.codeSix
                moduleId = 129
            }
            5 -> {
                sourceType = ActionCodes.codeFive
                moduleId = 129
            }
            3 -> {
                sourceType = ActionCodes.codeThree
                moduleId = 129
            }
        }
        findViewById<View>(R.id.bt_buy).setOnClickListener {
            val priceBean = priceList[selectedIndex]
            // Nothing is sent or reported unless this check passes for the discounted price.
            val realUserId = PhoneUtils.checkCanPay(getContext(), priceBean.discountPrice)
            if(realUserId) {
                showLoading(false, getString(R.string.please_wait_a_moment))
                // The handler is created in onCreate, so the response messages are handled on the
                // main thread.
                ApiRequests.submitSuperShowPurchase(getContext(), priceBean.priceSelectId, myHandler)
                val props = JSONObject()
                props.put("propType", mallPropsBean.propType)
                props.put("priceSelectId", priceBean.priceSelectId)
                props.put("price", priceBean.discountPrice)
                // Reported as soon as the request is sent, before its result arrives.
                MarkReporter.instance.report(sourceType, moduleId, props.toString())
            }
        }
    }

    class ActivityHandler(activity: SuperShowActivity) : Handler() {
        /**
         * Kept weakly so a pending reply does not hold a closed screen; if the activity is gone
         * the message is dropped.
         */
        private val activityRef: WeakReference<SuperShowActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(msg)
                when (msg.what) {
                    // A 1067 reply closes the sheet after hiding the loading view.
                    1067 -> {
                        activity.dismissLoading()
                        activity.finish()
                    }
                    1068 -> {
                        activity.dismissLoading()
                        // A 1068 reply without a String obj only hides the loading view, with no
                        // notice.
                        if (msg.obj is String) {
                            DialogUtil.showCroutonNoti(activity, msg.obj.toString(), false, null)
                        }
                    }
                }
            }
        }

    }
}
