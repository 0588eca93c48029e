/*
 * Receives bill row taps from the list adapter and does nothing with them.
 */
package com.solvano.heyfive.activity

import android.view.View
import com.solvano.heyfive.adapter.BillListAdapter

class BillItemClickListener : BillListAdapter.BillItemClickCallback {
    override fun onItemClick(view: View, pos: Int) {

    }
}
