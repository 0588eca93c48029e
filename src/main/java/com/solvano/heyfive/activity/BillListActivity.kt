/*
 * Shows the user's bills as an endlessly scrolling list, fetched one page at a time. loadNextPage
 * starts a request, and the handler receives the reply: it appends rows on success or rewinds the
 * page counter on failure. Both share the loading and endReached flags, which allow only one
 * request at a time and stop paging once a short page arrives.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import proto.api.model.wallet.response.BillResponse
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.BillListAdapter
import com.solvano.heyfive.util.ApiRequests
import kotlinx.android.synthetic.main.activity_bill_list.*
import java.lang.ref.WeakReference

class BillListActivity : BaseActivity() {

    /**
     * Holds the activity weakly, so replies that arrive after it has been collected are ignored.
     */
    class BillListHandler(activity: BillListActivity) : Handler() {
        private val activityRef = WeakReference<BillListActivity>(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(msg)
                when (msg.what) {
                    1059 -> {
                        activity.loading = false
                        // Any other payload with 1059 is treated as meaning there are no more
                        // bills.
                        if (msg.obj is BillResponse.BillData) {
                            val tempArr = (msg.obj as BillResponse.BillData).bills
                            activity.billList.addAll(tempArr)
                            activity.adapter.notifyDataSetChanged();
                            // A page shorter than pageSize is the last one. With pageSize 50, a
                            // reply of 30 bills ends paging, while exactly 50 bills leads to one
                            // more request.
                            if (tempArr.size < activity.pageSize) {
                                activity.endReached = true
                            }
                        } else {
                            activity.endReached = true;
                        }
                    }
                    1060 -> {
                        activity.loading = false
                        // page was already advanced when the request went out, so stepping back
                        // makes the next attempt ask for the same page again.
                        activity.page--;
                        if (msg.obj is String) {
                            ToastUtils.showLong((msg.obj as String).toString())
                        }
                    }
                }
            }
        }
    }

    private lateinit var myHandler: BillListHandler
    lateinit var adapter: BillListAdapter;
    lateinit var layoutManager: LinearLayoutManager;

    var loading = false
    var endReached = false;

    val billList: ArrayList<BillResponse.BillData.BillItem> = ArrayList()

    var page = 1;

    var pageSize = 50;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_list)

        myHandler = BillListHandler(this)

        layoutManager = LinearLayoutManager(mContext)
        rv.layoutManager = layoutManager
        rv.isFocusableInTouchMode = false

        adapter =
            BillListAdapter(mContext, billList, BillItemClickListener());
        rv.adapter = adapter

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Checks only when scrolling stops, and asks for more only when the last row is on
                // screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastItemPosition = layoutManager.findLastVisibleItemPosition()
                    if (lastItemPosition == billList.size - 1) {
                        loadNextPage(); // load next page.
                    }
                }
            }
        })

        myToolbar.setLeftIconClickListener(View.OnClickListener {
            onBackPressed()
        })

        loadNextPage();

    }

    /**
     * Sends the current page and then advances it: the first call asks for page 1 and leaves page
     * at 2. Calls made while a request is pending or after the end is reached are ignored.
     */
    fun loadNextPage() {
        // check if is loading or end page has reached.
        if (!loading && !endReached) {
            // load next,
            ApiRequests.instance.fetchBills(
                mContext, page++, pageSize,
                myHandler
            )
            loading = true;
        }
    }
}
