/*
 * Singleton click listener that EditBirthdayActivity attaches to the birthday picker's cancel
 * icon.
 */
package com.solvano.heyfive.activity

import android.view.View

internal object BirthdayCancelClickListener : View.OnClickListener {
    override fun onClick(v: View) {

    }
}
