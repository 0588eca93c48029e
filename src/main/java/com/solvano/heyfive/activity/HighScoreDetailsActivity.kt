/*
 * Shows a paged list of users fetched by ScoreApi.requestUserList and lets the user select entries
 * and delete them. The request type comes from the "intent_history_type" extra and also picks the
 * title. onCreate requests the first page and binds the adapter to the shared userList. Each time
 * the list reaches its bottom, the page number is bumped and the next page is requested.
 * handleMessage appends each page that arrives as message 1019. Manage and cancel toggle the
 * adapter's editable mode and swap the toolbar views, while delete removes the checked users
 * locally and on the server and then runs cancel.
 */
package com.solvano.heyfive.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Message
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.net.social.PageList
import app.net.common.Item
import com.solvano.base.util.ToastUtil
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.UserListAdapter
import com.solvano.heyfive.api.ScoreApi
import com.solvano.heyfive.view.ScrollOverRecyclerView

class HighScoreDetailsActivity : BaseActivity() {
    /**
     * Shared with the adapter by reference, so pages appended in handleMessage and local deletions
     * both show after notifyDataSetChanged.
     */
    private val userList = ArrayList<Item>()
    private lateinit var highScoreDetailsAdapter: UserListAdapter
    /**
     * Starts at 1 and is incremented before every further request; nothing resets it.
     */
    private var page = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_details)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onBackPressed() }

        // Defaults to 1 when the extra is absent; a value other than 1 or 2 keeps the layout's own
        // title but is still sent as the request type.
        val type = intent.getIntExtra("intent_history_type", 1)

        when (type) {
            1 ->
                findViewById<TextView>(R.id.tv_title).setText(R.string.string_id_details_like_me)
            2 ->
                findViewById<TextView>(R.id.tv_title).setText(R.string.string_id_details_i_like)
        }

        // Requests page 1 with a page size of 10; the result comes back later as a message handled
        // by handleMessage.
        ScoreApi.requestUserList(mActivity, type, page, 10, mHandler)

        highScoreDetailsAdapter = UserListAdapter(mActivity, userList)
        findViewById<ScrollOverRecyclerView>(R.id.rv_user)
                .setLayoutManager(LinearLayoutManager(mActivity))
        findViewById<ScrollOverRecyclerView>(R.id.rv_user)
                .adapter = highScoreDetailsAdapter

        findViewById<ScrollOverRecyclerView>(R.id.rv_user).setOnLastItemTouchBottomListener(
                object : ScrollOverRecyclerView.OnLastItemTouchBottomListener {
                    override fun onReachBottom() {
                        // Incremented before the request, so the first bottom reach asks for page
                        // 2, the next for page 3.
                        page++
                        ScoreApi.requestUserList(mActivity, type, page, 10, mHandler)
                    }
                })

        findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            // Turning editable on and rebinding every row lets the adapter show its selection
            // state.
            highScoreDetailsAdapter.editable = true
            highScoreDetailsAdapter.notifyDataSetChanged()

            findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            highScoreDetailsAdapter.editable = false
            highScoreDetailsAdapter.notifyDataSetChanged()

            findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
            findViewById<TextView>(R.id.tv_manage).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
            // Cancel also drops the selection, so entering manage mode again starts with nothing
            // checked.
            highScoreDetailsAdapter.checkedUsers.clear()
        }

        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            val checkedUsers = highScoreDetailsAdapter.checkedUsers

            if (checkedUsers.size > 0) {
                // Sized to the selection and filled in selection order; for example, three checked
                // users give a three-element array of their userKey values.
                val userArray = Array(checkedUsers.size, { "" })
                for (i in 0 until checkedUsers.size) {
                    // 本地删除
                    userList.remove(checkedUsers[i])

                    userArray[i] = checkedUsers[i].userKey
                }

                // 服务器删除
                ScoreApi.deleteUsers(mActivity, userArray, mHandler)

                // The list is redrawn straight away, without waiting for the server's reply.
                highScoreDetailsAdapter.notifyDataSetChanged()
                checkedUsers.clear()

                // Runs the cancel listener so edit mode ends and the toolbar returns to normal.
                findViewById<TextView>(R.id.tv_cancel).performClick()
            }
        }
    }

    /**
     * Makes tv_delete clickable and red when at least one user is checked; otherwise it is made
     * unclickable and shown in the disabled colour.
     */
    fun refreshDeleteButton() {
        if (highScoreDetailsAdapter.checkedUsers.size > 0) {
            findViewById<TextView>(R.id.tv_delete).isClickable = true

            findViewById<TextView>(R.id.tv_delete)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.h5_red))
        } else {
            findViewById<TextView>(R.id.tv_delete).isClickable = false

            findViewById<TextView>(R.id.tv_delete)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.h5_red_disable))
        }
    }

    /**
     * 1019 appends a page to the end of userList, while 1020 and 1022 show their text only when
     * obj is a String. Any other code is ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1019 -> // 历史记录
                if (msg.obj is PageList.Entries) {
                    val listData = msg.obj as PageList.Entries
                    userList.addAll(listData.entries)
                    highScoreDetailsAdapter.notifyDataSetChanged()
                }
            1020 -> // 历史记录加载失败
                if (msg.obj is String)
                    ToastUtil.showToast(mActivity, "${msg.obj}")
            1022 -> {
                if (msg.obj is String) {
                    ToastUtil.showToast(mActivity, "${msg.obj}")
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Done in onStart, so the white status bar is applied again each time the activity becomes
        // visible.
        StatusBarUtil.setStatusBarColor(mActivity, Color.WHITE, true)
    }
}
