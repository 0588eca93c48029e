/*
 * Shows a stack of cards in the fl_score_user container, scores the top one and animates it away.
 * Cards are either ScoreUserLayout instances or inflated super-show layouts tagged with their
 * MallPropsBean. Both are inserted at index 0, so the last child is the one on top.
 * takeTopScoreUserData or getTopMallProps store the top card in currentView. setTopScoreNumber,
 * the two slide methods and hideCurrentTextScore then act on that stored card, so one of the first
 * two must run before them. updatePrompt sets the empty-stack prompt and the pay button's click
 * behaviour from AppConfig2.
 */
package com.solvano.heyfive.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.net.message.CacheConfig
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.constants.ResultCode
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.MarkReporter
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MainScoreUserLayout : FrameLayout {

    /**
     * Card chosen by takeTopScoreUserData or getTopMallProps and acted on by the score and slide
     * methods; it is nulled by removeCurrentView and, for ScoreUserLayout cards only, by
     * hideCurrentTextScore.
     */
    private var currentView: View? = null

    /**
     * The three constructors repeat the same inflate, background load and pay-button styling, so a
     * change here must be copied into each.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.layout_score_animation, this)

        ImageLoader.loadResource(context, com.solvano.heyfive.R.mipmap.main_score_default_bg, findViewById<ImageView>(R.id.iv_not_click))

        val payButton = findViewById<PayButton>(R.id.payButton)
        val not_click_chick = context.getString(R.string.string_id_re_score)
        payButton.setPayButtonStyle(R.drawable.round_main_red_bg, R.color.white, R.dimen.title_size2, not_click_chick)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_score_animation, this)

        ImageLoader.loadResource(context, com.solvano.heyfive.R.mipmap.main_score_default_bg, findViewById<ImageView>(R.id.iv_not_click))

        val payButton = findViewById<PayButton>(R.id.payButton)
        val not_click_chick = context.getString(R.string.string_id_re_score)
        payButton.setPayButtonStyle(R.drawable.round_main_red_bg, R.color.white, R.dimen.title_size2, not_click_chick)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_score_animation, this)

        ImageLoader.loadResource(context, com.solvano.heyfive.R.mipmap.main_score_default_bg, findViewById<ImageView>(R.id.iv_not_click))

        val payButton = findViewById<PayButton>(R.id.payButton)
        val not_click_chick = context.getString(R.string.string_id_re_score)
        payButton.setPayButtonStyle(R.drawable.round_main_red_bg, R.color.white, R.dimen.title_size2, not_click_chick)
    }

    /**
     * Does nothing when no card is current; otherwise it detaches the card and forgets it, so a
     * second call is harmless.
     */
    private fun removeCurrentView() {
        if (currentView != null) {
            findViewById<FrameLayout>(R.id.fl_score_user).removeView(currentView)
            currentView = null
        }
    }

    /**
     * Chooses the prompt text and pay-button handler from AppConfig2: gender equal to
     * AppConfig.stateTwo or userType 1 takes the first branch, anything else the second. Each call
     * replaces the previous onPayClickListener.
     */
    fun updatePrompt() {
        if (AppConfig2.gender == AppConfig.stateTwo || AppConfig2.userType == 1) {
            val longLiftUserWaitScore = context.getString(R.string.string_id_not_score_user_femal_hint)
            findViewById<TextView>(R.id.tvNoUserPrompt).text = longLiftUserWaitScore
            // This branch uses a literal label and PayEventListener, which posts to EventBus
            // instead of opening a screen.
            findViewById<PayButton>(R.id.payButton).setPayButtonStyle(R.drawable.round_main_red_bg,
                R.color.white, R.dimen.title_size2,
                "寻找小可爱")
            findViewById<PayButton>(R.id.payButton).onPayClickListener = PayEventListener()
        } else {
            val longLiftUserWaitScore = context.getString(R.string.string_id_not_score_user_hint)
            findViewById<TextView>(R.id.tvNoUserPrompt).text = longLiftUserWaitScore

            val payButton = findViewById<PayButton>(R.id.payButton)
            val not_click_chick = context.getString(R.string.string_id_re_score)
            payButton.setPayButtonStyle(R.drawable.round_main_red_bg, R.color.white, R.dimen.title_size2, not_click_chick)
            // Only the second branch calls refreshTokenInfo on the pay button.
            findViewById<PayButton>(R.id.payButton).refreshTokenInfo()
            findViewById<PayButton>(R.id.payButton).onPayClickListener = object : PayButton.OnPayClickListener {
                override fun onPaySuccess() {
                }

                override fun onPayShow() {
                }

                override fun onPayHide() {
                }

                // Opens the charm screen and reports event 226; like PayEventListener, it returns
                // true from interceptPayClick.
                override fun interceptPayClick(): Boolean {
                    ActivityNavigator.openCharm(context, false, 1)
                    MarkReporter.getStatsReporterHolder().report(
                        ActionCodes.codeHundred,
                        226,
                        "")
                    return true
                }

            }
        }
    }

    /**
     * Steps the top ScoreUserLayout back with showPrevious and returns its new avatarIndex. It
     * returns 0 when the stack is empty or the top card is a super-show layout, which cannot be
     * told apart from a real index 0.
     */
    fun showTopAvatarIndex(): Int {
        val childView = topScoreUserLayout
        if (childView is ScoreUserLayout) {
            val topScoreUserLayout = childView
            topScoreUserLayout.showPrevious()
            return topScoreUserLayout.avatarIndex
        }
        return 0
    }

    /**
     * Same as showTopAvatarIndex but steps forward with showNext.
     */
    fun hideTopAvatarIndex(): Int {
        val childView = topScoreUserLayout
        if (childView is ScoreUserLayout) {
            val topScoreUserLayout = childView
            topScoreUserLayout.showNext()
            return topScoreUserLayout.avatarIndex
        }
        return 0
    }

    /**
     * Counts every child, super-show cards included.
     */
    val userSum: Int
        get() {
            return findViewById<FrameLayout>(R.id.fl_score_user).childCount
        }

    /**
     * Because cards are added at index 0, the top is the last child: adding A then B gives [B, A],
     * so A, the first added, is on top.
     */
    val topScoreUserLayout: View?
        get() {
            val container = findViewById<FrameLayout>(R.id.fl_score_user)
            if (container.childCount > 0) {
                val topUserLayout = findViewById<FrameLayout>(R.id.fl_score_user)
                    .getChildAt(findViewById<FrameLayout>(R.id.fl_score_user).childCount - 1)
                return topUserLayout
            }
            return null
        }


    fun addScoreUserLayout(data: CacheConfig.Options) {
        val container = findViewById<FrameLayout>(R.id.fl_score_user)

        val scoreUserLayout = ScoreUserLayout(context, data)

        // Index 0 places the new card beneath those already shown.
        container.addView(scoreUserLayout, 0)
    }

    fun addSuperShow(mallPropsBean: MallPropsBean) {
        // The bean stored in the tag is how getTopMallProps recognises this card later.
        val layout = View.inflate(context, R.layout.layout_score_super_show, null)
        layout.tag = mallPropsBean

        val tv_title = layout.findViewById<TextView>(R.id.tv_guide_title)
        val tv_des = layout.findViewById<TextView>(R.id.tv_des)

        val superShowItem = layout.findViewById<SuperShowItem>(R.id.superShowItem)
        // Only the first price is bound, so mallPropsPrices must hold at least one entry or
        // indexing fails.
        val mallPropsPriceBean = mallPropsBean.mallPropsPrices[0]
        superShowItem.bindPrice(mallPropsPriceBean)
        superShowItem.setSelected(true)

        tv_title.text = mallPropsBean.title
        tv_des.text = mallPropsBean.description

        findViewById<FrameLayout>(R.id.fl_score_user).addView(layout,  0)
    }

    /**
     * currentView is set to the top card even when it is not a ScoreUserLayout; in that case it
     * returns null, yet a later slide still moves that card.
     */
    fun takeTopScoreUserData(score: Int): CacheConfig.Options? {
        currentView = topScoreUserLayout
        if (currentView is ScoreUserLayout) {
            val layout = currentView as ScoreUserLayout
            layout.setTextScoreVisibility(View.VISIBLE)
            // The placeholder stays until setTopScoreNumber replaces it.
            layout.setTextScoreNumber("···")

            val userKey = layout.getUserKey()

            // Report the score given to the top user
            val msg = JSONObject()
            // An empty user key is reported as an empty string alongside the score, under event
            // 75.
            msg.put("userid", if (TextUtils.isEmpty(userKey)) "" else userKey)
            msg.put("score", score)
            MarkReporter.getStatsReporterHolder().report(ActionCodes.codeHundred,
                75,
                msg.toString())

            return layout.data
        } else {
            return null
        }
    }

    /**
     * Has no effect unless the current card is a ScoreUserLayout.
     */
    fun setTopScoreNumber(num: String) {
        if (currentView is ScoreUserLayout) {
            val layout = currentView as ScoreUserLayout
            layout.setTextScoreNumber(num)
        }
    }

    /**
     * Moves x from 0 to -width over 300 ms, then removes the card and passes only onAnimationEnd
     * to the listener. If no card is current, nothing runs and the listener is never called.
     */
    fun slideOutLeft(listener: Animator.AnimatorListener) {
        if (currentView != null) {
            val animator = ValueAnimator.ofInt(0, -width)
            animator.duration = 300
            val slidingView = currentView!!

            animator.addUpdateListener { valueAnimator ->
                val x = valueAnimator.animatedValue as Int
                // Moves the card taken when this slide started, even if currentView is cleared
                // mid-slide.
                slidingView.x = x.toFloat()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    removeCurrentView()
                    listener.onAnimationEnd(animation)
                }
            })
            animator.start()
        }
    }

    /**
     * Moves y from 0 to the container height over 300 ms; unlike slideOutLeft, it reads
     * currentView on every frame rather than a captured reference.
     */
    fun slideOutVertically(listener: Animator.AnimatorListener) {
        if (currentView != null) {
            val animator = ValueAnimator.ofInt(0, height)
            animator.duration = 300

            animator.addUpdateListener { valueAnimator ->
                val y = valueAnimator.animatedValue as Int
                currentView!!.y = y.toFloat()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    removeCurrentView()
                    listener.onAnimationEnd(animation)
                }
            })
            animator.start()
        }
    }

    /**
     * Clears currentView only for a ScoreUserLayout; a current super-show card stays selected.
     */
    fun hideCurrentTextScore() {
        currentView?.let {
            if (it is ScoreUserLayout) {
                it.setTextScoreVisibility(View.GONE)
                currentView = null
            }
        }
    }

    /**
     * Selects the top card as current and returns its MallPropsBean tag, or null for score cards
     * and an empty stack.
     */
    fun getTopMallProps(): MallPropsBean? {
        currentView = topScoreUserLayout
        if (currentView?.tag is MallPropsBean) {
            return currentView?.tag as MallPropsBean
        } else {
            return null
        }
    }

    /**
     * Pay-button handler for the first updatePrompt branch: it posts ResultCode(3) on the default
     * EventBus and reports event 227.
     */
    private inner class PayEventListener : PayButton.OnPayClickListener {

        override fun interceptPayClick(): Boolean {
            EventBus.getDefault().post(ResultCode(3))
            MarkReporter.getStatsReporterHolder().report(ActionCodes.codeHundred,
                227,
                "")
            return true
        }
        override fun onPaySuccess() {
        }

        override fun onPayShow() {
        }

        override fun onPayHide() {
        }
    }




}
