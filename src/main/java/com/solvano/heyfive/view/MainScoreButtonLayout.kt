/*
 * Builds a score button from an inflated layout: a touch area, a progress background and a stack
 * of Lottie views, namely one cover, an open and a close view for each index 1 to 5, and a not-buy
 * and a buy pair. Construction inflates the layout, loads every animation and wires the previous
 * and next views to OnChangeAvatarIndexListener. Callers use refreshCover or setButtonClickable
 * for the cover and touch state, showAnimation to play one open or close view, and resetProgress
 * to go back to the cover. Each Lottie view's end is reported through AnimationListener with an
 * index and an open flag. superShowButtonVisible is state shared by refreshCover and
 * showAnimation, and it changes which views both of them pick.
 */
package com.solvano.heyfive.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.solvano.base.util.CommonUtil
import com.solvano.heyfive.R

class MainScoreButtonLayout(context: Context, attrs: AttributeSet?, defStyle: Int)
    : FrameLayout(context, attrs, defStyle){
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * refreshCover compares these names with the cover's assetName, so they must match the names
     * passed to setAnimation character for character.
     */
    private val notClickAnimation = "score_not_click.json"
    private val openNotBuyAnimation = "score_open_not_buy.json"
    private val open1Animation = "score_open_1.json"
    /**
     * Sizes the touch area from the screen width and this layout's declared height. For example, a
     * 1000 px screen with a 20 px margin gives 864 - 40 = 824 px of width, and a layout height of
     * 400 gives a 100 px tall area placed at y = 200. This layout must already have layoutParams,
     * and the touch area's params must be RelativeLayout.LayoutParams, or the cast fails.
     */
    fun updateLayoutSize(){
        val screenWidth = CommonUtil.getScreenWidth(context)
        findViewById<ScoreButtonTouchLayout>(R.id.scoreButtonTouchLayout).apply {
            (this.layoutParams as RelativeLayout.LayoutParams).apply {
                width = ((screenWidth * 0.864f) - resources.getDimension(R.dimen.basic_activity_margin3) * 2).toInt()
                // Reads layoutParams.height, which is the declared value and not the measured
                // height.
                height = (this@MainScoreButtonLayout.layoutParams.height * 0.25f).toInt()
            }
            this.y = this@MainScoreButtonLayout.layoutParams.height * 0.5f
            requestLayout()
        }

    }
    /**
     * Inflation must come first, because setupAnimations and the click wiring below look up their
     * views in the inflated layout.
     */
    init {
        View.inflate(context, R.layout.layout_main_score_button, this)

        setupAnimations()


        findViewById<View>(R.id.lastView).setOnClickListener(LastViewClickListener(this))
        findViewById<View>(R.id.nextView).setOnClickListener(NextViewClickListener(this))
    }

    /**
     * Each open and close view for indices 1 to 5 reports its own index. The not-buy pair reports
     * 2 and the buy pair reports 4, and those two open views play at 1.5 times speed. The touch
     * area starts non-clickable, which matches the notClickAnimation cover.
     */
    private fun setupAnimations() {
        // 设置封面动画
        findViewById<MyLottieAnimationView>(R.id.lottieCover).apply {
            setAnimation(notClickAnimation)
            loop(false)
        }

        findViewById<ScoreButtonTouchLayout>(R.id.scoreButtonTouchLayout).setButtonClickable(false)

        // 设置开启和关闭动画
        findViewById<MyLottieAnimationView>(R.id.lottieOpen1).apply {
            setupLottie(this, "score_open_1.json", 1, true)
        }
        findViewById<MyLottieAnimationView>(R.id.lottieClose1).apply {
            setupLottie(this, "score_close_1.json", 1, false)
        }

        findViewById<MyLottieAnimationView>(R.id.lottieOpen2).apply {
            setupLottie(this, "score_open_2.json", 2, true)
        }
        findViewById<MyLottieAnimationView>(R.id.lottieClose2).apply {
            setupLottie(this, "score_close_2.json", 2, false)
        }

        findViewById<MyLottieAnimationView>(R.id.lottieOpen3).apply {
            setupLottie(this, "score_open_3.json", 3, true)
        }
        findViewById<MyLottieAnimationView>(R.id.lottieClose3).apply {
            setupLottie(this, "score_close_3.json", 3, false)
        }

        findViewById<MyLottieAnimationView>(R.id.lottieOpen4).apply {
            setupLottie(this, "score_open_4.json", 4, true)
        }
        findViewById<MyLottieAnimationView>(R.id.lottieClose4).apply {
            setupLottie(this, "score_close_4.json", 4, false)
        }

        findViewById<MyLottieAnimationView>(R.id.lottieOpen5).apply {
            setupLottie(this, "score_open_5.json", 5, true)
        }
        findViewById<MyLottieAnimationView>(R.id.lottieClose5).apply {
            setupLottie(this, "score_close_5.json", 5, false)
        }

        // 设置未购买和购买动画
        findViewById<MyLottieAnimationView>(R.id.lottieOpen_dont).apply {
            setupLottie(this, "score_open_not_buy.json", 2, true)
        }
        findViewById<MyLottieAnimationView>(R.id.lottieOpen_dont).setSpeed(1.5f)
        findViewById<MyLottieAnimationView>(R.id.lottieClose_dont).apply {
            setupLottie(this, "score_close_2.json", 2, false)
        }

        findViewById<MyLottieAnimationView>(R.id.lottieOpen_buy).apply {
            setupLottie(this, "score_open_buy.json", 4, true)
        }
        findViewById<MyLottieAnimationView>(R.id.lottieOpen_buy).setSpeed(1.5f)
        findViewById<MyLottieAnimationView>(R.id.lottieClose_buy).apply {
            setupLottie(this, "score_close_4.json", 4, false)
        }
    }

    /**
     * Each call adds another listener, so a second call for the same view would report every end
     * twice; only setupAnimations calls it. mAnimationListener is read when the animation ends,
     * not when the listener is added, so a listener set after construction still gets the
     * callbacks.
     */
    private fun setupLottie(lottieView: LottieAnimationView, fileName: String, index: Int, isOpen: Boolean) {
        lottieView.setAnimation(fileName)
        lottieView.loop(false)

        // 添加动画结束监听器
        lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mAnimationListener?.onAnimationEnd2(index, isOpen)
            }
        })
    }


    /**
     * When true, showAnimation uses the _dont and _buy views and refreshCover picks
     * openNotBuyAnimation. Nothing re-applies it on change, so set it before the next refreshCover
     * or showAnimation call.
     */
    var superShowButtonVisible = false



    fun getAvatarIndexListener() = avatarIndexListener

    /**
     * The cover animation is chosen from the flags. With animationVisible false, the target is
     * empty whatever the other flags are. With both flags true, the target is openNotBuyAnimation
     * if superShowButtonVisible is set, and open1Animation if not. With only animationVisible
     * true, the target is notClickAnimation. The touch area's clickability is always set to
     * buttonClickable.
     */
    fun refreshCover(buttonClickable: Boolean, animationVisible: Boolean){
        findViewById<ScoreButtonTouchLayout>(R.id.scoreButtonTouchLayout).setButtonClickable(buttonClickable)
        val targetAnimation =
            if(animationVisible){
            if(buttonClickable){
                if(superShowButtonVisible){
                    openNotBuyAnimation
                }else{
                    open1Animation
                }
            }else{
                notClickAnimation
            }
        }else{
            ""
        }
        // setAnimation runs only when the target differs from the cover's assetName, so calling
        // this twice with the same flags does not reload the cover.
        if(targetAnimation != findViewById<MyLottieAnimationView>(R.id.lottieCover).assetName){
            findViewById<MyLottieAnimationView>(R.id.lottieCover).setAnimation(targetAnimation)
        }
    }

    interface OnChangeAvatarIndexListener {
        fun onPrevious()
        fun onNext()
    }

    /**
     * The previous and next click listeners read this through getAvatarIndexListener; while it is
     * null, those clicks do nothing.
     */
    private var avatarIndexListener: OnChangeAvatarIndexListener? = null
    fun setOnChangeAvatarIndexListener(listener: OnChangeAvatarIndexListener) {
        avatarIndexListener = listener
    }

    fun setMax(max: Int){
        findViewById<ScoreButtonBgLayout>(R.id.scoreButtonBgLayout).setMax(max)

    }

    fun setProgress(pro: Int) {
        findViewById<ScoreButtonBgLayout>(R.id.scoreButtonBgLayout).setProgress(pro)
    }


    /**
     * Ends that fire while this is null are dropped and not queued.
     */
    var mAnimationListener: AnimationListener? = null

    interface AnimationListener {
        fun onAnimationEnd2(index: Int, isOpen: Boolean)
    }

    fun setAnimationListener(listener: AnimationListener) {
        this.mAnimationListener = listener
    }
    // 隐藏所有Lottie视图
    private fun hideAllLottieViews() {
        // Covers every Lottie view from setupAnimations, cover included, so after showAnimation
        // only the view it shows is visible.
        findViewById<MyLottieAnimationView>(R.id.lottieCover).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieOpen1).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieOpen2).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieOpen3).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieOpen4).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieOpen5).visibility = View.GONE

        findViewById<MyLottieAnimationView>(R.id.lottieOpen_dont).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieOpen_buy).visibility = View.GONE

        findViewById<MyLottieAnimationView>(R.id.lottieClose1).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieClose2).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieClose3).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieClose4).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieClose5).visibility = View.GONE

        findViewById<MyLottieAnimationView>(R.id.lottieClose_dont).visibility = View.GONE
        findViewById<MyLottieAnimationView>(R.id.lottieClose_buy).visibility = View.GONE
    }

    /**
     * Always passes animationVisible = false, so the cover target is the empty name whatever the
     * value of clickable.
     */
    fun setButtonClickable(clickable: Boolean) {
        refreshCover(clickable, false)
    }
    fun setOnButtonTouchListener(listener: ScoreButtonTouchLayout.OnButtonTouchListener) {
        findViewById<ScoreButtonTouchLayout>(R.id.scoreButtonTouchLayout).setOnButtonTouchListener(listener)

    }

    /**
     * Hides everything but the cover and rewinds only the ten numbered open and close views. The
     * _dont and _buy views keep their progress, so a later showAnimation resumes a part-played
     * _dont or _buy open view rather than restarting it.
     */
    fun resetProgress() {
        hideAllLottieViews()
        findViewById<MyLottieAnimationView>(R.id.lottieCover).visibility = View.VISIBLE

        findViewById<LottieAnimationView>(R.id.lottieOpen1).progress = 0f
        findViewById<LottieAnimationView>(R.id.lottieClose1).progress = 0f

        findViewById<LottieAnimationView>(R.id.lottieOpen2).progress = 0f
        findViewById<LottieAnimationView>(R.id.lottieClose2).progress = 0f

        findViewById<LottieAnimationView>(R.id.lottieOpen3).progress = 0f
        findViewById<LottieAnimationView>(R.id.lottieClose3).progress = 0f

        findViewById<LottieAnimationView>(R.id.lottieOpen4).progress = 0f
        findViewById<LottieAnimationView>(R.id.lottieClose4).progress = 0f

        findViewById<LottieAnimationView>(R.id.lottieOpen5).progress = 0f
        findViewById<LottieAnimationView>(R.id.lottieClose5).progress = 0f

    }

    /**
     * Hides every view, cover included, then shows and plays at most one. For example, with
     * superShowButtonVisible true, index 3 and isOpen true, lottieOpen_dont plays, and its end is
     * reported as (2, true), not (3, true).
     */
    fun showAnimation(index: Int, isOpen: Boolean) {
        hideAllLottieViews()
        if(superShowButtonVisible){
            if (isOpen) {
                when (index) {
                    // In this mode, indices 1 to 3 share the not-buy view and indices 4 and 5
                    // share the buy view.
                    1, 2, 3 -> {
                        findViewById<MyLottieAnimationView>(R.id.lottieOpen_dont).apply {
                            visibility = View.VISIBLE
                            // An open view at progress 0, as after resetProgress, takes playAnimation(); any
                            // other takes resumeAnimation().
                            if (progress > 0) resumeAnimation() else playAnimation()
                        }
                    }
                    4, 5 -> {
                        findViewById<MyLottieAnimationView>(R.id.lottieOpen_buy).apply {
                            visibility = View.VISIBLE
                            if (progress > 0) resumeAnimation() else playAnimation()
                        }
                    }
                }
            } else {
                when (index) {
                    1, 2, 3 -> {
                        findViewById<MyLottieAnimationView>(R.id.lottieClose_dont).apply {
                            visibility = View.VISIBLE
                            // Close views always take playAnimation(), whatever their progress.
                            playAnimation()
                        }
                    }
                    4, 5 -> {
                        findViewById<MyLottieAnimationView>(R.id.lottieClose_buy).apply {
                            visibility = View.VISIBLE
                            playAnimation()
                        }
                    }
                }
            }
        }else{
            if (isOpen) {
                // An index outside 1 to 5 matches no branch, so all views stay hidden and nothing
                // plays; this also holds in the branch above.
                when (index) {
                    1 -> findViewById<MyLottieAnimationView>(R.id.lottieOpen1).apply {
                        visibility = View.VISIBLE
                        if (progress > 0) resumeAnimation() else playAnimation()
                    }
                    2 -> findViewById<MyLottieAnimationView>(R.id.lottieOpen2).apply {
                        visibility = View.VISIBLE
                        if (progress > 0) resumeAnimation() else playAnimation()
                    }
                    3 -> findViewById<MyLottieAnimationView>(R.id.lottieOpen3).apply {
                        visibility = View.VISIBLE
                        if (progress > 0) resumeAnimation() else playAnimation()
                    }
                    4 -> findViewById<MyLottieAnimationView>(R.id.lottieOpen4).apply {
                        visibility = View.VISIBLE
                        if (progress > 0) resumeAnimation() else playAnimation()
                    }
                    5 -> findViewById<MyLottieAnimationView>(R.id.lottieOpen5).apply {
                        visibility = View.VISIBLE
                        if (progress > 0) resumeAnimation() else playAnimation()
                    }
                }
            } else {
                when (index) {
                    1 -> findViewById<MyLottieAnimationView>(R.id.lottieClose1).apply {
                        visibility = View.VISIBLE
                        playAnimation()
                    }
                    2 -> findViewById<MyLottieAnimationView>(R.id.lottieClose2).apply {
                        visibility = View.VISIBLE
                        playAnimation()
                    }
                    3 -> findViewById<MyLottieAnimationView>(R.id.lottieClose3).apply {
                        visibility = View.VISIBLE
                        playAnimation()
                    }
                    4 -> findViewById<MyLottieAnimationView>(R.id.lottieClose4).apply {
                        visibility = View.VISIBLE
                        playAnimation()
                    }
                    5 -> findViewById<MyLottieAnimationView>(R.id.lottieClose5).apply {
                        visibility = View.VISIBLE
                        playAnimation()
                    }
                }
            }
        }
    }
}
