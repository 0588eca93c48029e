/*
 * Click listener that only reports event 152 on the profile page. It is passed as the second
 * listener of the charm-test save dialog.
 */
package com.solvano.heyfive.activity

import android.view.View
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.util.PropsService

object charmTestClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        PropsService.instance.report(ActionCodes.profilePageId, 152, "")
    }
}
