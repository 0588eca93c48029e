/*
 * Singleton click listener that CareerOptionsLayoutListener attaches to the career picker's finish
 * text.
 */
package com.solvano.heyfive.activity

import android.view.View

internal object CareerFinishClickListener : View.OnClickListener {
    override fun onClick(v: View) {

    }
}
