/*
 * Keeps a stack of ScoreUserLayout cards in fl_score_user and scores the top card, which is the
 * last child. getScoreUser fetches one user at a time, guarded by the loading flag, and each 1015
 * reply adds a card at the bottom and chains another fetch until two cards exist. requestScore
 * removes the previously scored card, takes the top one as scoreUserView and submits the score,
 * and the 1047 or 1048 reply updates its text and informs the OnDataLoadListener. slideOutDown and
 * slideOutLeft animate scoreUserView off screen, remove it and fetch a replacement. Every reply
 * reaches handleScoreMessage through ScoreHandler.
 */
package com.solvano.heyfive.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.net.message.CacheConfig
import app.net.message.CacheResponse
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.NoOpHelper
import com.solvano.base.util.ToastUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.api.ScoreApi
import java.util.concurrent.atomic.AtomicBoolean

class ScoreAnimationLayout(context: Context, attrs: AttributeSet)
    : FrameLayout(context, attrs) {

    /**
     * A Handler built with the no-argument constructor uses the looper of the thread creating this
     * view, so API replies are handled on that thread.
     */
    private val handler = ScoreHandler(this)

    // 当前评分的用户视图
    private var scoreUserView: ScoreUserLayout? = null
    // ID缓存列表
    private val userScoreIdList = ArrayList<Int>()
    // 回调接口
    private var dataLoadListener: OnDataLoadListener? = null
    // 加载状态
    private val loading = AtomicBoolean(false)
    // 记录当前评分
    private var currentScore = 0
    // 记录可见的数量
    private var visibleCount = 0

    init {
        View.inflate(context, R.layout.layout_score_animation, this)

        ImageLoader.loadResId(context, R.mipmap.main_score_default_bg,
                findViewById(R.id.iv_not_click))
    }

    // 获取评分用户，缓存至队列
    fun getScoreUser() {
        // 仅在非加载状态时获取
        if (loading.get().not()) {
            // 评分用户少于两个时才获取
            if (this.findViewById<FrameLayout>(R.id.fl_score_user).childCount < 2) {
                // 开始获取
                loading.set(true)
                // 以最后一个已缓存的ID请求，没有则为0
                val length = userScoreIdList.run {
                    // IDs are appended in arrival order, so this is the newest one; for example,
                    // [5, 9] requests with 9 and an empty list requests with 0.
                    if (size > 0)
                        get(size - 1) else 0
                }
                // loading stays true until a 1015 or 1016 reply clears it; until then further
                // calls do nothing.
                ScoreApi.requestScoreUser(context, length, handler)
            }
        }
    }

    // 移除上一个评分用户，对最上层的评分用户请求评分，等待回调
    fun requestScore(score: Int) {
        // Drops the card scored last time; on the first call scoreUserView is null and nothing is
        // removed.
        scoreUserView?.let {
            this.findViewById<FrameLayout>(R.id.fl_score_user).removeView(it)
        }

        if (this.findViewById<FrameLayout>(R.id.fl_score_user).childCount > 0) {
            // In a FrameLayout the last child is drawn on top, and new cards are inserted at index
            // 0, so this is the oldest fetched card still present.
            val index = this.findViewById<FrameLayout>(R.id.fl_score_user).childCount - 1
            val scoreUserLayout = this.findViewById<FrameLayout>(R.id.fl_score_user)
                    .getChildAt(index) as ScoreUserLayout
            scoreUserView = scoreUserLayout

            // 请求评分
            currentScore = score
            scoreUserLayout.apply {
                setTextScoreVisibility(View.VISIBLE)
                // Placeholder shown until the 1047 reply supplies the status.
                setTextScoreNumber("···")

                ScoreApi.submitScore(this@ScoreAnimationLayout.context, currentScore,
                        scoreUserLayout.getUserScoreId(), this@ScoreAnimationLayout.handler)
            }
        } else {
            // currentScore is only set in the other branch, so this reports the previous score, or
            // 0 if none was ever submitted.
            dataLoadListener?.onScoreFailed(currentScore)
        }
    }

    private fun handleScoreMessage(msg: Message) {
        val what = msg.what

        when (what) {
            1047 -> { // 提交评分成功
                val obj = msg.obj
                // A success code with an unexpected obj, or arriving after scoreUserView was
                // cleared, is reported as a failure.
                if (obj is CacheResponse.Result && scoreUserView != null) {
                    scoreUserView!!.setTextScoreNumber("${obj.status}")

                    dataLoadListener?.onScoreUpdated(currentScore)
                } else {
                    dataLoadListener?.onScoreFailed(currentScore)
                    NoOpHelper.noOp("bbb")
                }
            }
            1048 -> { // 提交评分失败
                if (msg.obj is String) {
                    ToastUtil.showToast(context, "${msg.obj}")
                }

                // Only runs if a card is current. Clearing the reference without removing the view
                // leaves that card on top, so the next requestScore picks it again.
                scoreUserView?.apply {
                    setTextScoreVisibility(View.GONE)
                    scoreUserView = null
                    dataLoadListener?.onScoreFailed(currentScore)
                    NoOpHelper.noOp("ccc")
                }
            }
            1015 -> { // 获取评分用户成功
                // 清除loading锁
                loading.set(false)

                // 来自服务器的的评分用户，唯一添加
                val obj = msg.obj
                if (obj is CacheConfig.Options) {
                    // 不允许添加空数据
                    if (obj.policy != null && userScoreIdList.contains(obj.limit).not()) {
                        // 记录ID
                        userScoreIdList.add(obj.limit)
                        // 添加到最底层
                        this.findViewById<FrameLayout>(R.id.fl_score_user)
                                .addView(ScoreUserLayout(context, obj), 0)
                        // 继续请求，尽量缓存一个
                        getScoreUser()
                    }
                }

                // Runs whether or not a card was added.
                notifyCountChanged()
            }
            1016 -> { // 获取评分用户失败
                loading.set(false)

                // 接受失败时，提示错误
                if (msg.obj is String) {
                    ToastUtil.showToast(context, "${msg.obj}")
                }

                notifyCountChanged()
            }
        }
    }

    // 是否存在有效用户
    fun hasScoreUser(): Boolean {
        return this.findViewById<FrameLayout>(R.id.fl_score_user).childCount != 0
    }

    // 监听可见用户数量
    private fun notifyCountChanged() {
        // visibleCount works only as an empty/non-empty marker, so each listener call fires once
        // per transition; for example, counts 0→1→2 give a single onNotEmpty.
        if (this.findViewById<FrameLayout>(R.id.fl_score_user).childCount == 0 && visibleCount != 0) {
            visibleCount = 0
            dataLoadListener?.onEmpty()
        } else if (this.findViewById<FrameLayout>(R.id.fl_score_user).childCount > 0 && visibleCount == 0) {
            visibleCount = this.findViewById<FrameLayout>(R.id.fl_score_user).childCount
            dataLoadListener?.onNotEmpty()
        }
    }

    // 向下飞走
    fun slideOutDown() {
        // Animates y from 0 to the layout's height over 300 ms. On the end it removes the card,
        // clears scoreUserView and refetches, since the stack now has fewer than two cards.
        scoreUserView?.let { view ->
            ValueAnimator.ofInt(0, height).apply {
                duration = 300

                addUpdateListener {
                    val y = it.animatedValue as Int
                    view.y = y * 1f
                }

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        this@ScoreAnimationLayout.findViewById<FrameLayout>(R.id.fl_score_user)
                                .removeView(scoreUserView)
                        scoreUserView = null
                        getScoreUser()
                    }
                })

                start()
            }
        }
    }

    // 向左飞走
    fun slideOutLeft() {
        // 向左移动然后移除
        scoreUserView?.let { view ->
            ValueAnimator.ofInt(0, -width).apply {
                // Moves x from 0 to minus the layout width over 300 ms, then removes the card and
                // refetches the same way as slideOutDown.
                duration = 300

                addUpdateListener {
                    val x = it.animatedValue as Int
                    view.x = x * 1f
                }

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        this@ScoreAnimationLayout.findViewById<FrameLayout>(R.id.fl_score_user)
                                .removeView(scoreUserView)
                        scoreUserView = null
                        getScoreUser()
                    }
                })

                start()
            }
        }
    }

    // 数据监听接口
    interface OnDataLoadListener {
        // 为空
        fun onEmpty()

        // 不为空
        fun onNotEmpty()

        // 评分成功
        fun onScoreUpdated(score: Int)

        // 评分失败
        fun onScoreFailed(score: Int)
    }

    fun setOnDataLoadListener(listener: OnDataLoadListener) {
        this.dataLoadListener = listener
    }

    /**
     * Holds a strong reference to the layout and forwards every message to handleScoreMessage.
     */
    class ScoreHandler(private val layout: ScoreAnimationLayout) : Handler() {

        override fun handleMessage(msg: Message) {
            layout.handleScoreMessage(msg)
        }
    }
}
