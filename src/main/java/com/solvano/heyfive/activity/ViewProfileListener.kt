/*
 * Opens the profile of the chosen blocked user by its key, then closes the popup that offered the
 * choice.
 */
package com.solvano.heyfive.activity

import android.view.View
import app.net.common.Item
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.PopupHelper

class ViewProfileListener(val listener: BlackItemClickListener, val item: Item) : View.OnClickListener {
    override fun onClick(view: View) {
        ActivityNavigator.openUserProfile(listener.activity.mContext, item.userKey)
        PopupHelper.instance.dismiss();
    }
}
