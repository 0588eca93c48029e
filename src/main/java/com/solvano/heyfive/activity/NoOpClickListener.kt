/*
 * Click listener that does nothing, used to disable a row after use.
 */
package com.solvano.heyfive.activity

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
