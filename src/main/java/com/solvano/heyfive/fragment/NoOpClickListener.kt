/*
 * Shared stateless click handler that ignores every click it receives.
 */
package com.solvano.heyfive.fragment

import android.view.View

internal object NoOpClickListener :  View.OnClickListener {
    override fun onClick(v: View?) {
        // DO NOTHING
    }
}
