/*
 * Opens a two-entry popup for a tapped blocked user. Each label is paired with the action at the
 * same index: unblock comes first, then view profile.
 */
package com.solvano.heyfive.activity

import android.view.View
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.BlackListAdapter
import com.solvano.heyfive.util.PopupHelper
import kotlinx.android.synthetic.main.activity_black_list.*
import java.util.ArrayList

class BlackItemClickListener(val activity: BlackListActivity) : BlackListAdapter.BlackItemClickCallback {
    override fun onItemClick(view: View, position: Int) {
        // position indexes blackList directly, so it must match the adapter's current rows.
        val curUser = activity.blackList[position]
        val dataList = ArrayList<String>()
        dataList.add(activity.getString(R.string.string_id_unblock))
        dataList.add(activity.getString(R.string.string_id_check_user_profile))

        val actionList = ArrayList<View.OnClickListener>()
        // Passing this lets both actions reach the activity and its popup anchor.
        actionList.add(UnblockClickListener(this, curUser, position))
        actionList.add(ViewProfileListener(this, curUser))
        PopupHelper.instance.showMessageList(
            activity.mContext,
            dataList,
            actionList,
            activity.myToolbar
        )
    }
}
