/*
 * Shared stateless picker callback that drops the selected date and view it is given.
 */
package com.solvano.heyfive.fragment

import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Date

internal object NoOpTimeSelectListener: OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
        // DO NOTHING
    }
}
