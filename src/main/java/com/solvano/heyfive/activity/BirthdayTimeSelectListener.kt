/*
 * Singleton passed to the birthday TimePickerBuilder as its required time-select callback;
 * EditBirthdayActivity takes the chosen date from its change listener.
 */
package com.solvano.heyfive.activity

import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Date

internal object BirthdayTimeSelectListener : OnTimeSelectListener {
    override fun onTimeSelect(date: Date, v: View) {

    }
}
