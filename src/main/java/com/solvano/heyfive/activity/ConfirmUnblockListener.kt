/*
 * Runs when the unblock is confirmed: it sends the unblock request for the chosen user and row
 * position to the list screen's handler, then closes the popup.
 */
package com.solvano.heyfive.activity

import android.view.View
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PopupHelper

class ConfirmUnblockListener(val unblock: UnblockClickListener) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = unblock.listener.activity.mContext
        ApiRequests.instance.unblockUser(
            context, unblock.item.userKey, 2, unblock.position,
            BlackListActivity.getHandler(unblock.listener.activity)
        );
        PopupHelper.instance.dismiss()
    }
}
