package com.solvano.heyfive.fragment

import android.view.View
import com.bigkoo.pickerview.d.g_2
import java.util.Date

/**
 * Selection is taken from the picker's change callback instead, so this callback does nothing.
 */
internal object NoOpTimeSelectListener: g_2 {
    override fun a(date: Date?, v: View?) {
        // DO NOTHING
    }
}
