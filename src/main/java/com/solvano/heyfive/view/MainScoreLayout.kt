/*
 * Inflates the panel and connects its two children only through listeners: a click on the button
 * row is forwarded to requestScore on the animation layout, and that layout's callbacks switch the
 * buttons' clickability and choose how the card leaves. A successful score also stamps the shared
 * lastScoreTime before the card leaves.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.solvano.heyfive.R

/**
 * The rating panel of the home page: the stack of users to rate (ScoreAnimationLayout) above the
 * five score buttons (ScoreButtonLayout). A tap on button n rates the top user n.
 */
class MainScoreLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val scoreAnimationLayout: ScoreAnimationLayout
    private val scoreButtonLayout: ScoreButtonLayout

    init {
        View.inflate(context, R.layout.layout_main_score, this)
        scoreAnimationLayout = findViewById(R.id.scoreAnimationLayout)
        scoreButtonLayout = findViewById(R.id.scoreButtonLayout)
        scoreButtonLayout.setOnButtonTouchListener(object : ScoreButtonLayout.OnButtonTouchListener {
            // Long presses and cancelled touches do nothing; only a completed click submits a
            // score.
            override fun onLongPress(position: Int) {}
            override fun onClick(position: Int) = scoreAnimationLayout.requestScore(position)
            override fun onCancel(position: Int) {}
        })
        scoreAnimationLayout.setOnDataLoadListener(object : ScoreAnimationLayout.OnDataLoadListener {
            // With nobody left to rate the buttons take no taps.
            override fun onEmpty() = scoreButtonLayout.setNotClick(true)
            override fun onNotEmpty() = scoreButtonLayout.setNotClick(false)
            // Success slides the card out to the left, while failure below slides it down, so the
            // two outcomes leave the stack differently.
            override fun onScoreUpdated(score: Int) {
                lastScoreTime = System.currentTimeMillis()
                scoreAnimationLayout.slideOutLeft()
            }
            override fun onScoreFailed(score: Int) = scoreAnimationLayout.slideOutDown()
        })
    }

    /** Fetches users to rate while fewer than two are waiting. */
    fun getScoreUser() = scoreAnimationLayout.getScoreUser()

    /**
     * Held in the companion, so it is one value shared by every MainScoreLayout, and it stays 0
     * until the first successful score.
     */
    companion object {
        /** When this device last rated someone, in ms; the high-score page opens on "I scored". */
        var lastScoreTime = 0L
    }
}
