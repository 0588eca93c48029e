/*
 * Shows the users this account has blocked and handles the replies to its list and unblock
 * requests. onCreate asks for the list and sets up the adapter. The handler then replaces the
 * rows, removes an unblocked row or shows an error. Other classes reach the handler through
 * getHandler, so unblock replies come back here.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import app.net.social.PageList
import app.net.common.Item
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.BlackListAdapter
import com.solvano.heyfive.util.ApiRequests
import kotlinx.android.synthetic.main.activity_black_list.*
import java.lang.ref.WeakReference

class BlackListActivity : BaseActivity() {

    /**
     * Reads adapter, which is lateinit, so a reply must not be handled before onCreate assigns it.
     */
    class BlackListHandler(activity: BlackListActivity) : Handler() {
        private val activityRef = WeakReference<BlackListActivity>(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(msg)
                when (msg.what) {
                    1051 -> {
                        if (msg.obj is PageList.Entries) {
                            // The whole list is replaced, not appended to, so a repeated reply
                            // does not duplicate rows.
                            activity.blackList.clear()
                            activity.blackList.addAll((msg.obj as PageList.Entries).entries)
                            activity.adapter.notifyDataSetChanged();
                        }
                    }
                    1052 -> {
                        if (msg.obj is String) {
                            ToastUtils.showLong((msg.obj as String).toString())
                        }
                        // A failure to load closes the screen after showing the message.
                        activity.finish()
                    }
                    1023 -> {
                        // arg1 is the row to drop. An index past the end skips the removal, but
                        // the success toast still shows.
                        if (msg.arg1 < activity.blackList.size) {
                            activity.blackList.removeAt(msg.arg1);
                            activity.adapter.notifyItemRemoved(msg.arg1)
                            activity.adapter.notifyDataSetChanged();
                        }
                        ToastUtils.showLong(activity.mContext.getString(R.string.string_id_already_unblocked))
                    }
                    // This failure only shows the message and leaves the list unchanged.
                    1024 -> {
                        if (msg.obj is String) {
                            ToastUtils.showLong((msg.obj as String).toString())
                        }
                    }
                }
            }
        }
    }

    private lateinit var myHandler: BlackListHandler

    val blackList: ArrayList<Item> = ArrayList()

    lateinit var adapter: BlackListAdapter;

    companion object {
        /**
         * Reads a lateinit field, so it throws if called before the activity's onCreate.
         */
        fun getHandler(activity: BlackListActivity): BlackListHandler {
            return activity.myHandler
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)

        myHandler = BlackListHandler(this)

        ApiRequests.instance.fetchBlockedUsers(mContext, myHandler)

        rv.layoutManager = LinearLayoutManager(mContext)
        rv.isFocusableInTouchMode = false

        adapter =
            BlackListAdapter(mContext, blackList, BlackItemClickListener(this));
        rv.adapter = adapter

        myToolbar.setLeftIconClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    override fun onStart() {
        super.onStart()
        // Set after super.onStart, so this colour replaces the one BaseActivity applies.
        StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(mContext, R.color.h5_black), true);
    }
}
