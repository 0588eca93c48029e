/*
 * A chat entry button that switches between a "go to chat" face and a price face, and can show a
 * 24-hour countdown. bind picks the price from AppConfig2, marks it discounted when it is below
 * originalPrice, and starts the countdown poll when countdownStart is positive. showPrice and
 * resetToChat then flip the face; showingPrice makes resetToChat do nothing until showPrice has
 * run. Both face changes, and detaching from the window, cancel the countdown job.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.PhoneUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class GotoChatButton : RelativeLayout {
	private lateinit var layoutGotoChat: View
	private lateinit var thanksLayout: View
	private lateinit var discountIcon: ImageView
	private lateinit var chatIcon: ImageView
	private lateinit var mainPriceText: TextView
	private lateinit var subPriceText: TextView
	private lateinit var outTimeText: TextView
	private var countdownJob: Job? = null
	private var currentPrice = 0
	private var originalPrice = 0
	/**
	 * Holds 1 when the current price is below originalPrice and the discount is not skipped, else
	 * 0. It drives the struck-through original price and the discount icon.
	 */
	private var discounted = 0
	private var isThanks = false
	private var showingPrice = false
	fun getCurrentPrice(): Int {
		return currentPrice
	}

	/**
	 * Exposes the countdown job itself, so callers can cancel or replace it.
	 */
	var launch: Job?
		get() = countdownJob
		set(value) {
			countdownJob = value
		}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initViews(context, attrs)
	}

	constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		initViews(context, attrs)
	}

	private fun startExpiryPoll(countdownStart: Int) {
		countdownJob?.cancel()
		// Loops on a background coroutine every 500 ms and posts each UI update to the main
		// dispatcher as a child launch.
		countdownJob = GlobalScope.launch {
			while (isActive) {

				launch(Dispatchers.Main) {
					outTimeText.visibility = VISIBLE
					// Seconds left in an 86400-second window counted from countdownStart, both in
					// epoch seconds. For example, a start 3600 s ago leaves 82800, which
					// PhoneUtils.formatClock renders.
					val countdown = 86400 - (System.currentTimeMillis() / 1000 - countdownStart).toInt()
					if (countdown <= 0) {
						outTimeText.visibility = GONE
						// Cancelling the outer job stops the poll loop, so the text stays hidden.
						countdownJob?.cancel()
					} else {
						outTimeText.text = PhoneUtils.formatClock(countdown) + "后消失"
					}
				}
				delay(500)
			}

		}
	}

	fun showPrice() {
		if (discounted == 1) {
			subPriceText.visibility= VISIBLE
			subPriceText.text = originalPrice.toString() + "♡"
		} else {
			subPriceText.visibility = GONE
		}

		discountIcon.visibility = GONE

		mainPriceText.setText(currentPrice.toString())
		chatIcon.visibility = GONE
		outTimeText.visibility = GONE
		findViewById<ImageView>(R.id.ivCoin).visibility = VISIBLE

		layoutGotoChat.setBackgroundResource(R.drawable.big_round_rect_black)
		countdownJob?.cancel()
		showingPrice = true
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		countdownJob?.cancel()
	}

	private fun initViews(context: Context, attrs: AttributeSet?) {
		val rootView = inflate(context, R.layout.goto_chat_layout, this)
		layoutGotoChat = rootView.findViewById(R.id.rlGotoChat)
		discountIcon = rootView.findViewById(R.id.ivDiscout)
		mainPriceText = rootView.findViewById(R.id.tvMain)
		subPriceText = rootView.findViewById(R.id.tvSub)
		chatIcon = rootView.findViewById(R.id.ivChat)
		outTimeText = rootView.findViewById(R.id.tv_out_time)
		layoutGotoChat.setBackgroundResource(R.drawable.big_round_rect_red)

		mainPriceText.visibility = VISIBLE
		outTimeText.visibility = GONE
		discountIcon.visibility = GONE
		subPriceText.visibility = GONE
		// The original price is always drawn struck through.
		subPriceText.paintFlags = subPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
		findViewById<ImageView>(R.id.ivCoin).visibility = GONE

		thanksLayout = rootView.findViewById(R.id.rlThanks)
		thanksLayout.visibility = GONE
	}

	fun resetToChat() {
		if (showingPrice) {
			showingPrice = false
			countdownJob?.cancel()
			layoutGotoChat.setBackgroundResource(R.drawable.big_round_rect_red)
			// The discount icon is kept off the thanks face, matching what bind does.
			if ((discounted == 1) && !isThanks) {
				discountIcon.visibility = VISIBLE
			} else {
				discountIcon.visibility = GONE
			}
			chatIcon.visibility = VISIBLE
			outTimeText.visibility = GONE
			mainPriceText.setText(R.string.string_id_goto_chat)
			subPriceText.visibility = GONE
			findViewById<ImageView>(R.id.ivCoin).visibility = GONE
		}
	}

	fun bind(isThanks: Boolean, skipDiscount: Boolean, lastPayTime: Int, countdownStart: Int) {
		this.isThanks = isThanks
		originalPrice = AppConfig2.originalPrice
		// The thanks price applies only within 86400 seconds of lastPayTime, compared in epoch
		// seconds; otherwise the normal chat price is used.
		if (isThanks && (((System.currentTimeMillis() / 1000) - lastPayTime) < 86400)) {
			currentPrice = AppConfig2.thanksChatPrice
		} else {
			currentPrice = AppConfig2.chatPrice
		}

		discounted = if (currentPrice < originalPrice && !skipDiscount) 1 else 0

		if (isThanks) {
			thanksLayout.visibility = VISIBLE
		} else {
			thanksLayout.visibility = GONE
			if (discounted == 1) {
				discountIcon.visibility = VISIBLE
			} else {
				discountIcon.visibility = GONE
			}
		}

		// The countdown replaces the chat icon and is suppressed entirely when
		// AppConfig2.hideOutTime is set.
		if (countdownStart > 0 && !AppConfig2.hideOutTime) {
			outTimeText.visibility = VISIBLE
			chatIcon.visibility = GONE
			startExpiryPoll(countdownStart)
		} else {
			outTimeText.visibility = GONE
		}
	}

	fun isShowingPrice(): Boolean {
		return showingPrice
	}
}
