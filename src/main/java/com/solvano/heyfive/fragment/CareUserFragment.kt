package com.solvano.heyfive.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.net.common.Item
import app.net.social.PageList
import com.solvano.base.util.ToastUtil
import com.solvano.base.widget.TataGridLayoutManager
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.CharmUserAdapter
import com.solvano.heyfive.util.ApiRequests

class CareUserFragment : BaseFragment() {

    private val userList = ArrayList<Item>()
    lateinit var charmUserAdapter: CharmUserAdapter
    private var page = 1

    override fun onMessageReceived(msg: Message) {
        when(msg.what){
            // rank list loaded
            1085 -> {
                val data = msg.obj
                if (data is PageList.Entries) {
                    val userInfo = data.entries
                    if (userInfo != null) {
                        // Results are appended rather than replacing the list, so loading the same
                        // page again adds duplicates.
                        userList.addAll(userInfo.asList())
                        charmUserAdapter.notifyDataSetChanged()
                    }
                }
            }
            // rank list request failed
            1086 -> {
                ToastUtil.showToast(mContext,msg.obj.toString())
            }
        }
    }

    /**
     * Must be called before onActivityCreated, the only place page is read; otherwise page 1 is
     * fetched.
     */
    fun setPage(page:Int){
        this.page = page
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Grid of 3 columns.
        view!!.findViewById<RecyclerView>(R.id.rv_care_user).layoutManager = TataGridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        userList.clear()
        charmUserAdapter = CharmUserAdapter(mContext, userList)
        view!!.findViewById<RecyclerView>(R.id.rv_care_user).adapter = charmUserAdapter

        // Replies handled by onMessageReceived arrive on this handler as 1085 for data or 1086 for
        // failure text.
        ApiRequests.fetchRankList(mContext,page,handler)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so layout_ attributes on the root element are not applied.
        return View.inflate(mContext, R.layout.fragment_care_user_layout,null)
    }

}
