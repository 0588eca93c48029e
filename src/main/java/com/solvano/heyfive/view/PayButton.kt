/*
 * A FrameLayout that inflates a pay layout and switches between a button (bt_pay) and a panel
 * (rl_pay), with a discount badge and token price labels. Which of the two is visible is the only
 * "pay shown" state, and isPayShown reads it back. One MainClickListener handles taps on both
 * views. The host's OnPayClickListener can intercept a tap first. Users who are VIP or have
 * freeLoop above 0 toggle the panel, and everyone else gets a report and a VIP guide popup.
 * refreshTokenInfo stores the discount flag that setPayShow later reads for the badge.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PopupHelper

import org.json.JSONException
import org.json.JSONObject

class PayButton : FrameLayout {

    /**
     * When this is null, taps still toggle the panel or open the guide, but nothing intercepts
     * them and no callbacks fire.
     */
    var onPayClickListener: OnPayClickListener? = null

    companion object {

        /**
         * One instance serves both views, and only one view is visible at a time. A tap on bt_pay
         * shows the panel and calls onPayShow. A tap on the panel hides it again and calls
         * onPayHide.
         */
        private class MainClickListener(private val payButton: PayButton) : View.OnClickListener {
            override fun onClick(v: View) {
                // Only an explicit true stops the tap. With no listener, the safe call gives null,
                // which is not == true, so handling continues.
                if (payButton.onPayClickListener?.interceptPayClick() == true) return
                if (AppConfig2.isVip || AppConfig2.freeLoop > 0) {
                    if (!payButton.isPayShown()) {
                        payButton.setPayShow(true)
                        payButton.onPayClickListener?.onPayShow()
                    } else {
                        payButton.setPayShow(false)
                        payButton.onPayClickListener?.onPayHide()
                    }
                } else {
                    // This JSON object is built once and passed to both popup listeners. Reports
                    // 241, 242 and 243 therefore all carry the same payload.
                    val extra = JSONObject()
                    extra.put("source", 10);
                    MarkReporter.getInstance().report(0, 241, extra.toString())
                    PopupHelper.showVipPayGuide(
                        payButton.context,
                        MarkClickListener(payButton, extra),
                        ConfirmClickListener(payButton, extra),
                        2002,
                        payButton
                    )
                }
            }
        }


        private class ConfirmClickListener(
            private val payButton: PayButton,
            private val extra: JSONObject
        ) : View.OnClickListener {
            /**
             * Reports, dismisses the popup and opens the VIP pay screen. It then calls
             * onPaySuccess as soon as openVipPay returns, not from anything the pay screen sends
             * back.
             */
            override fun onClick(v: View) {
                MarkReporter.getInstance().report(0, 243, extra.toString())
                PopupHelper.dismiss()
                ActivityNavigator.openVipPay(
                    payButton.context,
                    2002,
                    6
                )
                payButton.onPayClickListener?.onPaySuccess()
            }

        }

        private class MarkClickListener(
            private val payButton: PayButton,
            private val extra: JSONObject
        ) : View.OnClickListener {
            /**
             * Tells the host onPayHide even though this view's panel state was never changed by
             * the popup.
             */
            override fun onClick(it: View?) {
                MarkReporter.getInstance().report(0, 242, extra.toString())
                PopupHelper.dismiss()
                payButton.onPayClickListener?.onPayHide()
            }
        }
    }

    /**
     * Equals 1 when refreshTokenInfo finds rawToken greater than discountToken, or whatever
     * setDiscount passes. Kotlin runs this initializer before each constructor body, so the first
     * setPayShow(false) sees 0 and hides the badge.
     */
    private var discount: Int = 0

    /**
     * The layout must be inflated before any findViewById call. The strike-through marks
     * tv_raw_token as the higher raw price. The view starts with the button visible and the panel
     * invisible.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.layout_pay_button, this)
        findViewById<TextView>(R.id.tv_raw_token).paint.flags = (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        setPayShow(false)
        val listener = MainClickListener(this)
        findViewById<Button>(R.id.bt_pay).setOnClickListener(listener)
        findViewById<RelativeLayout>(R.id.rl_pay).setOnClickListener(listener)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_pay_button, this)
        findViewById<TextView>(R.id.tv_raw_token).paint.flags = (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        setPayShow(false)
        val listener = MainClickListener(this)
        findViewById<Button>(R.id.bt_pay).setOnClickListener(listener)
        findViewById<RelativeLayout>(R.id.rl_pay).setOnClickListener(listener)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.layout_pay_button, this)
        findViewById<TextView>(R.id.tv_raw_token).paint.flags = (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        setPayShow(false)
        val listener = MainClickListener(this)
        findViewById<Button>(R.id.bt_pay).setOnClickListener(listener)
        findViewById<RelativeLayout>(R.id.rl_pay).setOnClickListener(listener)
    }


    /**
     * getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a
     * second time.
     */
    fun setPayButtonStyle(
        @DrawableRes backgroundRes: Int,
        @ColorRes textColorRes: Int,
        @DimenRes textSizeRes: Int,
        text: String
    ) {
        findViewById<Button>(R.id.bt_pay).setBackgroundResource(backgroundRes)
        findViewById<Button>(R.id.bt_pay).setTextColor(
            ContextCompat.getColor(context, textColorRes)
        )
        findViewById<Button>(R.id.bt_pay).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(textSizeRes)
        )
        findViewById<Button>(R.id.bt_pay).text = text
    }


    /**
     * A panel that is INVISIBLE or GONE both count as not shown.
     */
    fun isPayShown(): Boolean {
        return findViewById<RelativeLayout>(R.id.rl_pay).visibility == View.VISIBLE
    }


    /**
     * Both views get the flag because the shared listener is attached to each of them.
     */
    fun setButtonClickable(clickable: Boolean) {
        findViewById<Button>(R.id.bt_pay).isClickable = clickable
        findViewById<RelativeLayout>(R.id.rl_pay).isClickable = clickable
    }


    /**
     * Does not redraw anything. The badge only changes on the next setPayShow.
     */
    fun setDiscount(discount: Int) {
        this.discount = discount
    }


    /**
     * The two views swap between VISIBLE and INVISIBLE, never GONE, so the frame keeps its layout
     * space. The badge needs both the button state and a discount of 1. For example, with discount
     * 1, setPayShow(true) hides the badge and setPayShow(false) shows it.
     */
    fun setPayShow(isShow: Boolean) {
        if (isShow) {
            findViewById<RelativeLayout>(R.id.rl_pay).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_pay).visibility = View.INVISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_pay).visibility = View.INVISIBLE
            findViewById<Button>(R.id.bt_pay).visibility = View.VISIBLE
        }
        if (!isShow && discount == 1) {
            findViewById<ImageView>(R.id.iv_discount).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_discount).visibility = View.GONE
        }
    }


    /**
     * Precedence is freeLoop above 0 first, then VIP, then token pricing. For example, rawToken 30
     * and discountToken 20 give discount 1, the label "20", the struck-through "30♡" and a visible
     * badge. The discount is stored before the early returns, so setPayShow still reads it in
     * those cases.
     */
    fun refreshTokenInfo() {
        val rawToken = AppConfig2.rawToken
        val token = AppConfig2.discountToken
        discount = if (rawToken > token) 1 else 0
        val freeLoop = AppConfig2.freeLoop
        if (freeLoop > 0) {
            findViewById<ImageView>(R.id.iv_discount).visibility = View.GONE
            findViewById<TextView>(R.id.tv_raw_token).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_icon_token).visibility = View.GONE
            findViewById<TextView>(R.id.tv_discount_token).text =
                resources.getString(R.string.string_id_my_free_loop, freeLoop.toString())
            return
        }
        // A VIP user with no free loops returns here, leaving every label and icon as it was
        // before.
        if (AppConfig2.isVip) {
            return
        } else {
            findViewById<ImageView>(R.id.iv_icon_token).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_discount_token).text = token.toString()
        }
        if (discount == 1) {
            findViewById<ImageView>(R.id.iv_discount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_raw_token).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_raw_token).text = rawToken.toString() + "\u2661"
        } else {
            findViewById<ImageView>(R.id.iv_discount).visibility = View.GONE
        }
    }


    /**
     * interceptPayClick is asked before anything else, and returning true skips all other
     * handling. onPayShow is declared as able to throw JSONException.
     */
    interface OnPayClickListener {
        @Throws(JSONException::class)
        fun onPayShow()
        fun interceptPayClick(): Boolean
        fun onPayHide()
        fun onPaySuccess()
    }
}
