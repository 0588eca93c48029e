/*
 * Base fragment for the main frame that reports its own resume and pause to a single listener, the
 * last one passed to setListener, so the host can follow which page is active. Subclasses cannot
 * override those lifecycle methods and get empty onHidden and onShown hooks instead.
 */
package com.solvano.heyfive.fragment

/** 主框架的 Fragment 基类。 */
open class MainBaseFragment : BaseFragment() {
    // 传递 Fragment 的显示和隐藏给主框架处理
    private var listener: MainBaseFragmentListener? = null

    // 设置监听器
    fun setListener(listener: MainBaseFragmentListener) {
        this.listener = listener
    }

    // Fragment 显示
    final override fun onResume() {
        super.onResume()
        // With no listener set, the resume is simply not reported.
        if (listener != null) {
            listener!!.onFragmentResumed(this)
        }
    }

    // Fragment 隐藏
    final override fun onPause() {
        super.onPause()
        if (listener != null) {
            listener!!.onFragmentPaused(this)
        }
    }

    open fun onHidden() {

    }

    open fun onShown() {

    }

    // Fragment 处理主框架的接口
    interface MainBaseFragmentListener {
        // Fragment 显示
        fun onFragmentResumed(baseFragment: MainBaseFragment)

        // Fragment 隐藏
        fun onFragmentPaused(baseFragment: MainBaseFragment)
    }

}
