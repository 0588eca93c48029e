/*
 * A fixed layout that shows one super show price option, made of a duration icon, a duration text
 * and a current price, with a struck-through original price when discounted. The layout is
 * inflated into this view once at construction. bindPriceWithDay then looks up the child views on
 * each call and toggles them from the price bean.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.config.AppConfig

/**
 * 超级显示项目视图
 * 用于显示特定价格和持续时间的超级显示选项
 */
class SuperShowItem : RelativeLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * 初始化视图
     * @param context 上下文
     */
    private fun init(context: Context) {
        // 加载布局
        View.inflate(context, R.layout.item_super_show, this)
        
        // 设置原价TextView为中划线样式
        val originalPrice = findViewById<TextView>(R.id.tvOriginalPrice)
        // Assigning flags replaces the existing paint flags with strike-through plus
        // anti-aliasing, so the original price always renders crossed out.
        originalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }

    /**
     * 绑定价格信息
     * @param priceBean 价格信息bean
     */
    fun bindPrice(priceBean: MallPropsBean.MallPropsPriceBean) {
        // Always uses the one-day icon.
        bindPriceWithDay(priceBean, 0)
    }

    /**
     * 绑定价格信息（带日期类型）
     * @param priceBean 价格信息bean
     * @param dayIndex 日期索引（0-一天，其他-三天）
     */
    fun bindPriceWithDay(priceBean: MallPropsBean.MallPropsPriceBean, dayIndex: Int) {
        // 设置定时器图标
        if (dayIndex == 0) {
            // Only index 0 gets the one-day icon; every other value, such as 1 or 5, gets the
            // three-day icon.
            findViewById<ImageView>(R.id.ivTimer).setImageResource(R.drawable.super_show_one_day_selector)
        } else {
            findViewById<ImageView>(R.id.ivTimer).setImageResource(R.drawable.super_show_three_day_selector)
        }
        
        // 设置持续时间
        findViewById<TextView>(R.id.tvDuration).text = priceBean.duration
        
        // 根据是否打折显示不同视图
        if (priceBean.isDiscount == AppConfig.sortDefault) {
            // 打折商品
            findViewById<ImageView>(R.id.ivDiscout).visibility = VISIBLE
            // A discounted price shows the badge and both prices. For example, originalPrice 30 is
            // rendered as "30" followed by AppConfig.heartSymbol, beside discountPrice.
            findViewById<TextView>(R.id.tvOriginalPrice).visibility = VISIBLE
            findViewById<TextView>(R.id.tvCurrentPrice).visibility = VISIBLE
            findViewById<TextView>(R.id.tvOriginalPrice).text = priceBean.originalPrice.toString() + AppConfig.heartSymbol
            findViewById<TextView>(R.id.tvCurrentPrice).text = priceBean.discountPrice.toString()
        } else {
            // 非打折商品
            findViewById<ImageView>(R.id.ivDiscout).visibility = GONE
            // The original price text is not cleared here, only hidden, and the current price
            // still comes from discountPrice.
            findViewById<TextView>(R.id.tvOriginalPrice).visibility = GONE
            findViewById<TextView>(R.id.tvCurrentPrice).visibility = VISIBLE
            findViewById<TextView>(R.id.tvCurrentPrice).text = priceBean.discountPrice.toString()
        }
    }
}
