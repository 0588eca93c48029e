/*
 * A reusable super show purchase button that inflates one of two layouts and switches between a
 * normal offer state and a showing state driven by a countdown. setLayoutType must run first,
 * because it looks up every child view; the constructors call it with type 1. bindMallPropsBean or
 * bindMallProps then stores the MallProps that setPropState and the timer's finish path reuse.
 * When the timer runs out, updateMallPropState switches both the item and the shared
 * AppConfig2.viewMode to grid mode and rebinds. refreshCountDown and setPriceSelected read that
 * shared mode rather than the bound props.
 */
package com.solvano.heyfive.view

import android.content.Context
import android.graphics.Paint
import android.os.CountDownTimer
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.PhoneUtils
import proto.mall.api.model.MallProps

/**
 * 超级显示按钮
 */
class SuperShowButtonItem : RelativeLayout {

    private lateinit var tvCurrentPrice: TextView
    private lateinit var tvOriginalPrice: TextView
    private lateinit var tvSuperShowTitle: TextView
    private lateinit var tvSuperShowDesc: TextView
    private lateinit var rlStartButton: RelativeLayout
    private lateinit var tvEndTime: TextView
    private lateinit var tvMain: TextView
    private lateinit var ivDiscount: ImageView
    private lateinit var rlPriceLayout: RelativeLayout
    private lateinit var mallProps: MallProps
    /**
     * Holds at most one running timer; setCountDownTimer cancels the previous one first so two
     * timers never write to tvEndTime at once.
     */
    private var countDownTimer: CountDownTimer? = null

    constructor(context: Context) : super(context) {
        setLayoutType(1)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setLayoutType(1)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setLayoutType(1)
    }

    /**
     * Only 1 and 2 are handled; any other value leaves view unassigned, so reading it in addView
     * throws.
     */
    fun setLayoutType(type: Int) {
        // 根据类型加载布局
        lateinit var view: View
        when (type) {
            1 -> view = View.inflate(context, R.layout.item_super_show_button, null)
            2 -> {
                view = View.inflate(context, R.layout.item_super_show_button2, null)
                // Only the second layout is forced to fill this view; the first is added with
                // whatever default params addView supplies, since inflating with a null root
                // attaches none.
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
        
        // 清除旧布局并添加新布局
        removeAllViews()
        // Removing the old children first matters, because findViewById below would otherwise
        // still find the views of a previously inflated layout.
        addView(view)
        
        // 初始化视图
        tvCurrentPrice = findViewById(R.id.tvCurrentPrice)
        tvOriginalPrice = findViewById(R.id.tvOriginalPrice)
        tvSuperShowTitle = findViewById(R.id.tvSuperShowTitle)
        tvSuperShowDesc = findViewById(R.id.tvSuperShowDesc)
        rlStartButton = findViewById(R.id.rlStartButton)
        tvEndTime = findViewById(R.id.tvEndTime)
        tvMain = findViewById(R.id.tvMain)
        ivDiscount = findViewById(R.id.ivDiscout)
        rlPriceLayout = findViewById(R.id.rlPriceLayout)
        
        // 设置原价TextView为中划线样式
        val paint: TextPaint = tvOriginalPrice.getPaint()
        // Assigning flags replaces any existing paint flags with exactly strike-through plus
        // anti-aliasing.
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }

    /**
     * Converts the bean into a MallProps with a single price entry, then binds it; an empty
     * mallPropsPrices list throws at the index below.
     */
    fun bindMallPropsBean(mallPropsBean: MallPropsBean) {
        val mallProps = MallProps()
        mallProps.propState = mallPropsBean.propState
        mallProps.title = mallPropsBean.title
        mallProps.description = mallPropsBean.description
        mallProps.propType = mallPropsBean.propType
        mallProps.endTime = mallPropsBean.endTime
        mallProps.isDiscount = mallPropsBean.isDiscount

        // 只取第一个价格
        val bean = mallPropsBean.mallPropsPrices[0]
        val price = MallProps.MallPropsPrice()
        price.discountPrice = bean.discountPrice
        price.isDiscount = bean.isDiscount
        price.priceSelectId = bean.priceSelectId
        price.originalPrice = bean.originalPrice
        price.duration = bean.duration

        mallProps.prices = arrayOf(price)
        bindMallProps(mallProps)
        this.mallProps = mallProps
    }

    /**
     * Chooses the showing branch when propState equals AppConfig.viewModeList and the normal
     * branch otherwise, then fills in the price from the first entry of prices.
     */
    fun bindMallProps(mallProps: MallProps) {
        // 更新本地属性
        this.mallProps = mallProps
        // 根据状态绑定UI
        if (mallProps.propState == AppConfig.viewModeList) {
            bindShowingState()
        } else {
            bindNormalState()
        }

        // 设置价格信息
        val price = mallProps.prices[0]
        tvCurrentPrice.text = price.discountPrice.toString()
        tvOriginalPrice.text = price.originalPrice.toString() + AppConfig.heartSymbol

        // 根据折扣状态显示不同视图
        if (price.isDiscount == AppConfig.sortDefault) {
            tvOriginalPrice.visibility = VISIBLE
            tvCurrentPrice.visibility = VISIBLE
        } else {
            tvOriginalPrice.visibility = GONE
            tvCurrentPrice.visibility = VISIBLE
        }
    }

    /**
     * 设置道具状态
     * @param state 状态值
     */
    fun setPropState(state: Int) {
        // Needs an earlier bind call, since mallProps is lateinit and reading it before then
        // throws.
        mallProps.propState = state
        bindMallProps(mallProps)
    }

    /**
     * 绑定正常状态UI
     */
    private fun bindNormalState() {
        tvSuperShowTitle.text = mallProps.title
        tvSuperShowDesc.text = mallProps.description
        rlStartButton.visibility = VISIBLE
        tvEndTime.visibility = GONE

        // 设置折扣图标
        if (mallProps.isDiscount == AppConfig.sortDefault) {
            ivDiscount.visibility = VISIBLE
        } else {
            ivDiscount.visibility = GONE
        }
    }

    /**
     * 绑定展示中状态UI
     */
    private fun bindShowingState() {
        tvSuperShowTitle.text = context.getString(R.string.string_id_super_showing)
        tvSuperShowDesc.text = context.getString(R.string.string_id_super_showing_description)

        // 根据状态设置按钮显示
        if (mallProps.state == 5) {
            rlStartButton.visibility = GONE
            tvEndTime.visibility = VISIBLE
            // For example, an endTime 90,000 ms ahead starts a 90,000 ms timer whose first tick
            // shows about 90 seconds.
            setCountDownTimer(mallProps.endTime - System.currentTimeMillis())
        } else {
            rlStartButton.visibility = VISIBLE
            tvEndTime.visibility = GONE
            rlStartButton.setBackgroundResource(R.drawable.big_round_rect_black)
            tvMain.visibility = VISIBLE
            tvMain.text = context.getString(R.string.string_id_super_show_enabled)
        }

        ivDiscount.visibility = GONE
        // The showing state hides the price area regardless of the discount flags checked
        // afterwards in bindMallProps.
        rlPriceLayout.visibility = GONE
    }

    /**
     * 设置倒计时器
     * @param remainingTime 剩余时间（毫秒）
     */
    private fun setCountDownTimer(remainingTime: Long) {
        // A remaining time of zero or less only clears any old timer, so tvEndTime keeps its last
        // text and onFinish never fires.
        if (remainingTime > 0) {
            // 取消旧的倒计时
            cancelCountDown()
            // 创建新的倒计时
            countDownTimer = object : CountDownTimer(remainingTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, so 59,999 ms left displays as 59 seconds.
                    val seconds = (millisUntilFinished / 1000).toInt()
                    tvEndTime.text = PhoneUtils.formatClock(seconds) + " "
                }

                override fun onFinish() {
                    // When time runs out, this moves the item back to grid state through
                    // updateMallPropState.
                    updateMallPropState()
                }
            }
            (countDownTimer as CountDownTimer).start()
        } else {
            // 倒计时已结束
            cancelCountDown()
        }
    }

    /**
     * 刷新倒计时
     */
    fun refreshCountDown() {
        // Uses the global view mode and end time rather than the bound mallProps, so it can
        // restart the countdown without rebinding.
        if (AppConfig2.viewMode == AppConfig.viewModeList) {
            tvSuperShowTitle.text = context.getString(R.string.string_id_super_showing)
            tvSuperShowDesc.text = context.getString(R.string.string_id_super_showing_description)
            rlStartButton.visibility = GONE
            tvEndTime.visibility = VISIBLE
            setCountDownTimer(AppConfig2.superShowEndTime - System.currentTimeMillis())
        }
    }

    /**
     * 获取价格布局是否可见
     * @return 是否可见
     */
    val isPriceLayoutVisible: Boolean
        get() = rlPriceLayout.visibility == VISIBLE

    /**
     * 设置价格选中状态
     * @param selected 是否选中
     */
    fun setPriceSelected(selected: Boolean) {
        // Has no effect unless the global mode is grid. When selected, the price area replaces the
        // main label on a black background; when deselected, the label returns on a red
        // background.
        if (AppConfig2.viewMode == AppConfig.viewModeGrid) {
            if (selected) {
                rlStartButton.setBackgroundResource(R.drawable.big_round_rect_black)
                rlPriceLayout.visibility = VISIBLE
                tvMain.visibility = GONE
            } else {
                rlStartButton.setBackgroundResource(R.drawable.big_round_rect_red)
                rlPriceLayout.visibility = GONE
                tvMain.visibility = VISIBLE
            }
        }
    }

    /**
     * 更新道具状态
     */
    private fun updateMallPropState() {
        try {
            // Both the item and the shared mode become grid, so later refreshCountDown calls skip
            // and setPriceSelected starts to act.
            mallProps.propState = AppConfig.viewModeGrid
            AppConfig2.viewMode = AppConfig.viewModeGrid
            bindMallProps(mallProps)
        } catch (e: Exception) {
            // 忽略异常
        } finally {
            // Runs even if rebinding throws, so the finished timer reference is always cleared.
            cancelCountDown()
        }
    }

    /**
     * 取消倒计时
     */
    fun cancelCountDown() {
        if (countDownTimer != null) {
            // Setting the field to null after cancelling means a repeat call does nothing.
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }
}
