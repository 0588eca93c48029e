/*
 * Handles the popup's unblock entry by asking for confirmation first. Only the confirm button,
 * through ConfirmUnblockListener, sends the request, using the item and row position kept here.
 */
package com.solvano.heyfive.activity

import android.view.View
import app.net.common.Item
import com.solvano.heyfive.R
import com.solvano.heyfive.util.PopupHelper
import kotlinx.android.synthetic.main.activity_black_list.*

class UnblockClickListener(val listener: BlackItemClickListener, val item: Item, val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = listener.activity.mContext
        PopupHelper.instance.showConfirm(
            context,
            listener.activity.getString(R.string.string_id_are_u_sure_unblocked),
            listener.activity.getString(R.string.string_id_comfirm),
            ConfirmUnblockListener(this),
            listener.activity.myToolbar
        )
    }
}
