/*
 * Sets up the custom career options layout: when the picker inflates it, this finds the finish
 * text and cancel icon and gives them the shared career click listeners. EditCareerActivity passes
 * a new instance to setLayoutRes.
 */
package com.solvano.heyfive.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.solvano.heyfive.R

class CareerOptionsLayoutListener : CustomListener {
    override fun customLayout(v: View?) {
        val finishText = v?.findViewById<View>(R.id.tv_finish) as TextView
        val cancelClose = v.findViewById<View>(R.id.iv_cancel) as ImageView

        finishText.setOnClickListener(CareerFinishClickListener)
        cancelClose.setOnClickListener(CareerCancelClickListener)
    }
}
