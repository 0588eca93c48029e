/*
 * Draws a five-column bar chart of score counts and animates one new entry into it at a time.
 * setColumnCounts must run first. It clears the children, derives the column width from the screen
 * width, inflates the chart and sizes each column as a square base plus a bar scaled from its
 * count. addAvatar then drops an avatar image from above the top onto one column. When the fall
 * ends the image is removed, all bars animate to their recomputed heights and an explosion plays
 * over the column; for a column's first entry, a bubble with a random line of text fades in above
 * it and ScoreHandler hides it three seconds later.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.solvano.base.util.CommonUtil
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.util.ImageHelper

import java.lang.ref.WeakReference
import java.util.Random

/**
 * Sizes are in pixels. A column view's height is columnWidth for its base plus the bar height for
 * its count, and growColumns subtracts the base again when it reads a height back.
 */
class CharmRatioLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Bar height per counted entry, before the total is capped at maxScoreHeight.
     */
    private val unitHeight = resources.getDimension(R.dimen.dp30).toInt()
    private val maxScoreHeight = resources.getDimension(R.dimen.max_score_height).toInt()

    /**
     * Entries per score column 1 to 5, set by setColumnCounts and raised one at a time by
     * addAvatar.
     */
    private var count1 = 0
    private var count2 = 0
    private var count3 = 0
    private var count4 = 0
    private var count5 = 0

    /**
     * Bar part of each column's height, without the square base; written only by
     * computeColumnHeights.
     */
    private var column1Height = 0
    private var column2Height = 0
    private var column3Height = 0
    private var column4Height = 0
    private var column5Height = 0

    /**
     * Maps each score range to three candidate bubble strings; showBubble picks one at random
     * through getValue, so its key must be 1 to 5.
     */
    private val scoreTexts = mapOf(
        Pair(1, arrayOf(R.string.string_id_charm_bubble_score1_1, R.string.string_id_charm_bubble_score1_2,R.string.string_id_charm_bubble_score1_3)),
        Pair(2, arrayOf(R.string.string_id_charm_bubble_score2_1, R.string.string_id_charm_bubble_score2_2,R.string.string_id_charm_bubble_score2_3)),
        Pair(3, arrayOf(R.string.string_id_charm_bubble_score3_1, R.string.string_id_charm_bubble_score3_2,R.string.string_id_charm_bubble_score3_3)),
        Pair(4, arrayOf(R.string.string_id_charm_bubble_score4_1, R.string.string_id_charm_bubble_score4_2,R.string.string_id_charm_bubble_score4_3)),
        Pair(5, arrayOf(R.string.string_id_charm_bubble_score5_1, R.string.string_id_charm_bubble_score5_2,R.string.string_id_charm_bubble_score5_3))
    )

    /**
     * Only ever receives message 0, the delayed bubble hide.
     */
    private val handler = ScoreHandler(this)

    /**
     * Both stay zero until setColumnCounts calls computeColumnWidth.
     */
    private var margin = 0
    private var columnWidth = 0

    private lateinit var bubbleLayout : LinearLayout //顶部气泡
    private lateinit var bubbleText : TextView
    private lateinit var bubbleImage : ImageView
    private lateinit var lottieView : LottieAnimationView //气泡爆炸动画
    private lateinit var icon1 : View //头像
    private lateinit var icon2 : View
    private lateinit var icon3 : View
    private lateinit var icon4 : View
    private lateinit var icon5 : View
    /**
     * Bar views whose heights are animated; the bgColumn views below are fixed at the full
     * reachable height.
     */
    private lateinit var column1 : View
    private lateinit var column2 : View
    private lateinit var column3 : View
    private lateinit var column4 : View
    private lateinit var column5 : View
    private lateinit var bgColumn1 : View
    private lateinit var bgColumn2 : View
    private lateinit var bgColumn3 : View
    private lateinit var bgColumn4 : View
    private lateinit var bgColumn5 : View

    //根据屏幕宽度计算列的宽度
    private fun computeColumnWidth() {
        margin = resources.getDimension(R.dimen.basic_activity_margin).toInt()
        val contentWidth = CommonUtil.getScreenWidth(context) - margin * 2 * 2 - margin * 4 //两侧各两个边距，列之间四个边距
        // With a 1080 px screen and a 40 px margin: 1080 - 160 - 160 = 760, so each column is 152
        // px; integer division drops any remainder.
        columnWidth = contentWidth / 5
    }

    /**
     * The largest count gets maxCount * unitHeight, capped at maxScoreHeight, and the others get
     * an equal share per entry. Example with unitHeight 60 and maxScoreHeight 300: counts 10 and 3
     * give a target of min(600, 300) = 300, a per-entry height of 300 / 10 = 30, and bars of 300
     * and 90.
     */
    private fun computeColumnHeights() {
        val maxCount = count1.coerceAtLeast(count2).coerceAtLeast(count3).coerceAtLeast(count4).coerceAtLeast(count5)
        var targetMaxHeight = maxCount.times(unitHeight)
        targetMaxHeight = targetMaxHeight.coerceAtMost(maxScoreHeight) //最大最大高度，超过最大高度就按比例重新分配
        // The per-entry height is truncated before multiplying. A column equal to the maximum
        // takes the target directly, and when all counts are zero every column takes that path, so
        // no division by zero occurs.
        column1Height = if (maxCount == count1) targetMaxHeight else (targetMaxHeight / maxCount) * count1
        column2Height = if (maxCount == count2) targetMaxHeight else (targetMaxHeight / maxCount) * count2
        column3Height = if (maxCount == count3) targetMaxHeight else (targetMaxHeight / maxCount) * count3
        column4Height = if (maxCount == count4) targetMaxHeight else (targetMaxHeight / maxCount) * count4
        column5Height = if (maxCount == count5) targetMaxHeight else (targetMaxHeight / maxCount) * count5
    }

    /**
     * Rebuilds the chart from scratch, removing any earlier children, falling avatar or bubble.
     * The width must be computed before initViews, which positions everything from columnWidth and
     * margin, and the heights need the freshly found column views.
     */
    fun setColumnCounts(count1: Int, count2: Int, count3: Int, count4: Int, count5: Int) {
        this.count1 = count1
        this.count2 = count2
        this.count3 = count3
        this.count4 = count4
        this.count5 = count5
        removeAllViews()
        computeColumnWidth()
        initViews()
        computeColumnHeights()
        // These heights take effect in the next layout pass, and growColumns later reads them back
        // from column.height.
        column1.layoutParams.height = columnWidth + column1Height
        column2.layoutParams.height = columnWidth + column2Height
        column3.layoutParams.height = columnWidth + column3Height
        column4.layoutParams.height = columnWidth + column4Height
        column5.layoutParams.height = columnWidth + column5Height
    }

    /*
    * 设置头像，头像需从上面降落，顶部气泡提示语
    */
    fun addAvatar(scoreRange: Int, avatar: String) {
        // Requires setColumnCounts to have run, since it reads columnWidth and the column views.
        val avatarView = ImageView(context)
        avatarView.layoutParams = LayoutParams(columnWidth, columnWidth)
        val padding = resources.getDimension(R.dimen.dp5).toInt()
        avatarView.setPadding(padding, padding, padding, padding)
        // Starts one column width above the top edge, so the square image begins fully outside the
        // layout.
        avatarView.y = -columnWidth.toFloat()
        avatarView.setBackgroundResource(R.drawable.round_score_ratio_white_bg)
        ImageLoader.loadUrl(context, ImageHelper.getThumbUrl(avatar), avatarView, AppConfig.defaultRectPictureRes)
        // Index 0 makes it the first child drawn, beneath the chart's other children.
        addView(avatarView, 0)

        // index ends as the column's new count, so 1 marks the first entry in that column. A
        // scoreRange outside 1 to 5 falls to column1 without changing any count.
        var index = 1
        val column = when (scoreRange) {
            1 -> {
                count1 += 1
                index = count1
                avatarView.x = column1.x
                column1
            }
            2 -> {
                count2 += 1
                index = count2
                avatarView.x = column2.x
                column2
            }
            3 -> {
                count3 += 1
                index = count3
                avatarView.x = column3.x
                column3
            }
            4 -> {
                count4 += 1
                index = count4
                avatarView.x = column4.x
                column4
            }
            5 -> {
                count5 += 1
                index = count5
                avatarView.x = column5.x
                column5
            }
            else -> column1
        }
        dropAvatar(avatarView, column, index, scoreRange)
        // A bubble still showing from an earlier entry is hidden at once; its pending hide message
        // is cleared only when the next bubble shows.
        if(bubbleLayout.visibility == View.VISIBLE) {
            bubbleLayout.visibility = View.INVISIBLE
        }
    }

    /*
    * 头像从上掉落
    */
    private fun dropAvatar(avatar: ImageView, column: View, index: Int, scoreRange: Int) {
        // The animator runs from 0 to 1.5 over 1000 ms. The end y, height - column.height, is
        // recomputed each frame, so it follows the column's current height.
        val startY = avatar.y
        val animation = ValueAnimator.ofFloat(0.0f, 1.5f)
        animation.duration = 1000
        val listener = object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val percent = animation.animatedValue as Float
                // Example: startY -150, height 1000 and column height 400 give finalY 750; y is
                // 37.5 at 0.5, 225 at 1.0 and 600 = 1000 - 400 at 1.5.
                val finalY = height - column.height - startY
                // Below 1.0 the avatar covers half the distance per unit of progress, and after
                // that the full distance. Both formulas give startY + finalY / 2 at 1.0, so the
                // fall is continuous but speeds up in its last third.
                if(percent<1.0f) {
                    avatar.y = startY + finalY * percent / 2
                }else {
                    avatar.y = startY + finalY * (percent - 0.5f)
                }
            }
        }
        animation.addUpdateListener(listener)
        animation.addListener(object : AnimatorListenerAdapter() {
            // The avatar is removed before the bars grow, and the explosion starts together with
            // the growth.
            override fun onAnimationEnd(animation: Animator?) {
                removeView(avatar)
                growColumns(column, index, scoreRange)
                showLottie(column)
            }
        })
        animation.start()
    }

    /*
    * 所有的列表高增长动画
    */
    private fun growColumns(column: View, index: Int, scoreRange: Int) {
        // Starts from the bars' current laid-out heights, so a growth that begins during another
        // continues from where the bars are. Every column is animated, because a new maximum can
        // change the per-entry height of all of them.
        val startHeight1 = column1.height - columnWidth
        val startHeight2 = column2.height - columnWidth
        val startHeight3 = column3.height - columnWidth
        val startHeight4 = column4.height - columnWidth
        val startHeight5 = column5.height - columnWidth
        // Uses the count addAvatar already raised.
        computeColumnHeights()
        val targetHeight1 = column1Height
        val targetHeight2 = column2Height
        val targetHeight3 = column3Height
        val targetHeight4 = column4Height
        val targetHeight5 = column5Height
        val diffHeight1 = targetHeight1 - startHeight1
        val diffHeight2 = targetHeight2 - startHeight2
        val diffHeight3 = targetHeight3 - startHeight3
        val diffHeight4 = targetHeight4 - startHeight4
        val diffHeight5 = targetHeight5 - startHeight5
        val animation = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300)
        animation.addUpdateListener {
            val percent = it.animatedValue as Float
            // Each frame adds the animated fraction of the difference to the start height,
            // truncated to whole pixels.
            column1.layoutParams.height = columnWidth + startHeight1 + (percent * diffHeight1).toInt()
            column2.layoutParams.height = columnWidth + startHeight2 + (percent * diffHeight2).toInt()
            column3.layoutParams.height = columnWidth + startHeight3 + (percent * diffHeight3).toInt()
            column4.layoutParams.height = columnWidth + startHeight4 + (percent * diffHeight4).toInt()
            column5.layoutParams.height = columnWidth + startHeight5 + (percent * diffHeight5).toInt()
            column2.requestLayout()
        }
        animation.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                // Only a column's first entry shows a bubble, and only after the bars stop
                // growing.
                if (index == 1) {
                    showBubble(column, scoreRange)
                }
            }
        })
        animation.start()
    }

    private fun showBubble(column: View, scoreRange: Int) {
        // Dropping a pending hide gives a bubble that shows again within three seconds its full
        // three seconds.
        handler.removeMessages(0)
        //顶部气泡
        val bubbleTextArray = scoreTexts.getValue(scoreRange)
        val bubbleRandomIndex = Random().nextInt(bubbleTextArray.size)
        bubbleText.setText(bubbleTextArray[bubbleRandomIndex]) //气泡文本
        bubbleText.post {
            // Made visible while fully transparent, then faded in below.
            bubbleLayout.alpha = 0.0f
            bubbleLayout.visibility = View.VISIBLE
            val xy = intArrayOf(0, 0)
            column.getLocationOnScreen(xy)
            // Taken relative to the bubble's parent, in which the bubble's x and y are set.
            val origin = intArrayOf(0, 0)
            (bubbleLayout.parent as View).getLocationOnScreen(origin)
            // Converts the column's screen position into the bubble parent's coordinates, which is
            // where the bubble's x and y apply.
            xy[0] -= origin[0]
            xy[1] -= origin[1]
            //气泡x需要居中
            bubbleLayout.x = xy[0].toFloat() + column.width / 2 - bubbleLayout.width / 2
            // Kept inside this layout's width: with the column centre at 40 and a 200 px bubble, x
            // becomes -60 and is raised to 0.
            if(bubbleLayout.x < 0) {
                bubbleLayout.x = 0.0f
            }
            if(bubbleLayout.x > width - bubbleLayout.width) {
                bubbleLayout.x = width * 1.0f - bubbleLayout.width
            }
            //气泡y是柱子的y - 气泡框的高
            bubbleLayout.y = xy[1] - bubbleLayout.height * 1.0f
            // The image inside the bubble is placed relative to the bubble, so it still sits over
            // the column centre after clamping; in the example above it lands at 40 minus half its
            // width.
            bubbleImage.x = xy[0].toFloat() + column.width / 2 - bubbleImage.width / 2 - bubbleLayout.x

            val animation = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300)
            animation.addUpdateListener {
                bubbleLayout.alpha = it.animatedValue as Float
            }
            animation.start()

            // ScoreHandler handles message 0 by hiding the bubble if it is still visible.
            handler.sendEmptyMessageDelayed(0, 3000)
        }
    }

    /**
     * Inflates the chart into this layout and places the columns left to right. The first sits at
     * twice the margin, and each next one a column width plus one margin further, matching what
     * computeColumnWidth subtracted. Columns start with only their square base.
     */
    private fun initViews() {
        inflate(context, R.layout.layout_score_ratio, this)
        bubbleLayout = findViewById(R.id.ll_bubble)
        bubbleText = findViewById(R.id.tv_bubble)
        bubbleImage = findViewById(R.id.iv_bubble)
        lottieView = findViewById(R.id.lottieView)
        icon1 = findViewById(R.id.tv_icon1)
        icon2 = findViewById(R.id.tv_icon2)
        icon3 = findViewById(R.id.tv_icon3)
        icon4 = findViewById(R.id.tv_icon4)
        icon5 = findViewById(R.id.tv_icon5)
        column1 = findViewById(R.id.fl_column1)
        column2 = findViewById(R.id.fl_column2)
        column3 = findViewById(R.id.fl_column3)
        column4 = findViewById(R.id.fl_column4)
        column5 = findViewById(R.id.fl_column5)
        bgColumn1 = findViewById(R.id.v_bg_column1)
        bgColumn2 = findViewById(R.id.v_bg_column2)
        bgColumn3 = findViewById(R.id.v_bg_column3)
        bgColumn4 = findViewById(R.id.v_bg_column4)
        bgColumn5 = findViewById(R.id.v_bg_column5)
        //爆炸动画
        lottieView.setAnimation("charm_boom.json")
        // Plays once; the end listener hides it until showLottie shows it again.
        lottieView.loop(false)
        lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                lottieView.visibility = View.GONE
            }
        })
        icon1.layoutParams.width = columnWidth
        icon1.layoutParams.height = columnWidth
        icon1.x = margin.times(2f)
        icon2.layoutParams.width = columnWidth
        icon2.layoutParams.height = columnWidth
        icon2.x = icon1.x + icon1.layoutParams.width + margin
        icon3.layoutParams.width = columnWidth
        icon3.layoutParams.height = columnWidth
        icon3.x = icon2.x + icon2.layoutParams.width + margin
        icon4.layoutParams.width = columnWidth
        icon4.layoutParams.height = columnWidth
        icon4.x = icon3.x + icon3.layoutParams.width + margin
        icon5.layoutParams.width = columnWidth
        icon5.layoutParams.height = columnWidth
        icon5.x = icon4.x + icon4.layoutParams.width + margin
        column1.layoutParams.width = columnWidth
        column1.layoutParams.height = columnWidth
        column1.x = margin.times(2f)
        column2.layoutParams.width = columnWidth
        column2.layoutParams.height = columnWidth
        column2.x = column1.x + column1.layoutParams.width + margin
        column3.layoutParams.width = columnWidth
        column3.layoutParams.height = columnWidth
        column3.x = column2.x + column2.layoutParams.width + margin
        column4.layoutParams.width = columnWidth
        column4.layoutParams.height = columnWidth
        column4.x = column3.x + column3.layoutParams.width + margin
        column5.layoutParams.width = columnWidth
        column5.layoutParams.height = columnWidth
        column5.x = column4.x + column4.layoutParams.width + margin

        bgColumn1.layoutParams.width = columnWidth
        // The background track is the full height a column can reach: base plus maxScoreHeight.
        bgColumn1.layoutParams.height = columnWidth + maxScoreHeight
        bgColumn1.x = column1.x
        bgColumn2.layoutParams.width = columnWidth
        bgColumn2.layoutParams.height = columnWidth + maxScoreHeight
        bgColumn2.x = column2.x
        bgColumn3.layoutParams.width = columnWidth
        bgColumn3.layoutParams.height = columnWidth + maxScoreHeight
        bgColumn3.x = column3.x
        bgColumn4.layoutParams.width = columnWidth
        bgColumn4.layoutParams.height = columnWidth + maxScoreHeight
        bgColumn4.x = column4.x
        bgColumn5.layoutParams.width = columnWidth
        bgColumn5.layoutParams.height = columnWidth + maxScoreHeight
        bgColumn5.x = column5.x
    }

    /*
    * 柱子上面的爆炸动画
    */
    private fun showLottie(view: View) {
        // Centres the animation horizontally on the column and puts its bottom a quarter column
        // width below the column's top, so it overlaps the top of the bar.
        lottieView.visibility = View.VISIBLE
        lottieView.x = view.x - (lottieView.width - view.width) / 2
        lottieView.y = view.y - lottieView.height + columnWidth / 4
        lottieView.playAnimation()
    }

    /**
     * Message 0, queued 3 s after a bubble shows, hides the bubble again.
     */
    class ScoreHandler(layout: CharmRatioLayout) : Handler() {
        /**
         * Held weakly so a queued hide message does not keep the layout alive; once the layout is
         * collected, the message is ignored.
         */
        private val layoutRef = WeakReference(layout)

        override fun handleMessage(msg: Message) {
            val layout = layoutRef.get() ?: return
            if (msg.what == 0 && layout.bubbleLayout.visibility == View.VISIBLE) {
                layout.bubbleLayout.visibility = View.INVISIBLE
            }
        }
    }
}
