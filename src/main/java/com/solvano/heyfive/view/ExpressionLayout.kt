/*
 * Builds the emoji panel. It inflates layout_expression, slices the EmojiHelper list into
 * ExpressionGroup pages of 21, and hands them to the ViewPager through ExpressionAdapter. Each
 * page forwards taps through this view's listener field, which is read at tap time, so
 * setOnExpressionClickListener may be called after construction. Page changes refresh the
 * SlidePositionLinearLayout indicators with the page count.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.ExpressionAdapter
import com.solvano.heyfive.bean.ChatEmojiBean
import com.solvano.heyfive.util.EmojiHelper

class ExpressionLayout : FrameLayout {

    constructor(context: Context) : super(context) { setupViews() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { setupViews() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { setupViews() }

    private var expressionListener: ExpressionGroup.OnExpressionClickListener? = null

    //传递表情点击事件
    fun setOnExpressionClickListener(expressionListener: ExpressionGroup.OnExpressionClickListener){
        this.expressionListener = expressionListener
    }
    private fun setupViews() {
        // layout_expression
        View.inflate(context, R.layout.layout_expression, null).apply {
            // The view is inflated without a parent and then added, so the findViewById calls
            // below search inside this panel.
            addView(this)
        }
        val pages: ArrayList<ExpressionGroup> = arrayListOf()
        val emojiList : List<ChatEmojiBean> = EmojiHelper.getEmojiList()
        // Page starts run 0, 21, 42 and onward, up to and including the list size. For example, 50
        // emojis give starts 0, 21 and 42, with sublists of 21, 21 and 8.
        for (i in 0..emojiList.size step 21) {
            var expressionGroup = ExpressionGroup(context)
            expressionGroup.apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                // 每组最多21个表情，超出的放到下一组
                setEmojiList((emojiList.subList(i, if((i + 21) >= emojiList.size) emojiList.size  else (i + 21))))
            }

            pages.add(expressionGroup)
            expressionGroup.setOnExpressionClickListener(object : ExpressionGroup.OnExpressionClickListener{
                override fun onExpressionClick(view: View, chatEmoji: ChatEmojiBean) {
                    expressionListener?.onExpressionClick(view, chatEmoji)
                }
            })
        }
        findViewById<ViewPager>(R.id.vp_expression).apply {
            adapter = ExpressionAdapter(pages)
        }

        findViewById<ViewPager>(R.id.vp_expression).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Indicators are redrawn from the selected position and the fixed page count captured
            // at setup.
            override fun onPageSelected(position: Int) {
                findViewById<SlidePositionLinearLayout>(R.id.spl_expression)
                    .updateIndicators(position, pages.size)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Sets the initial indicator state: the page count with position 0 selected.
        findViewById<SlidePositionLinearLayout>(R.id.spl_expression).bindViewPager(findViewById(R.id.vp_expression), pages.size, 0)


    }
}
