/*
 * Helpers called in order around a swap between keyboard and panel. beforeLayoutChange pins the
 * bar at its measured height while the swap happens. afterLayoutChange releases it to WRAP_CONTENT
 * 200 ms later, and adjustPanelHeight sizes the panel from PhoneUtils.measureKeyboardHeight.
 */
package com.solvano.heyfive.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * Keeps the chat input bar steady while the soft keyboard and the emoji panel swap places: the
 * bar holds its height through the swap, and the panel takes the keyboard's height.
 */
object UIKit {

    fun beforeLayoutChange(view: View) {
        // A view not yet laid out has height 0 and is left as it is, because pinning 0 would
        // collapse it.
        if (view.height > 0) {
            val lp = view.layoutParams
            lp.height = view.height
            view.layoutParams = lp
        }
    }

    /** The bar sizes itself again once the keyboard or panel has settled. */
    fun afterLayoutChange(view: View) {
        // The 200 ms delay lets the swap finish before the bar measures itself again.
        view.postDelayed({
            val lp = view.layoutParams
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.layoutParams = lp
        }, 200)
    }

    fun adjustPanelHeight(activity: Activity, panel: View) {
        val height = PhoneUtils.measureKeyboardHeight(activity)
        // A non-positive measurement keeps the panel at its current height.
        if (height > 0) {
            val lp = panel.layoutParams
            lp.height = height
            panel.layoutParams = lp
        }
    }

    fun registerKeyboardListener(activity: Activity, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        // The listener fires on every global layout of the window and stays until the caller
        // removes it.
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }
}
