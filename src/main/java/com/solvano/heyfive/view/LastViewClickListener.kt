/*
 * Passes a click to the layout's avatar listener as onPrevious; ignored when none is set.
 */
package com.solvano.heyfive.view

import android.view.View

internal class LastViewClickListener(private val layout: MainScoreButtonLayout) : View.OnClickListener {
    override fun onClick(v: View){
        layout.getAvatarIndexListener()?.onPrevious()
    }

}
