/*
 * Shows the user's notifications in a RecyclerView backed by notiItems and fetches them page by
 * page through ApiRequests. loadNextPage sends the current pageIndex and advances it, and
 * isLoading blocks overlapping requests. NotiListHandler applies each reply: a success appends
 * items, or replaces the list when page 1 comes back, and a failure steps pageIndex back.
 * Scrolling to the end and EventBus events both go through loadNextPage, so the same flags govern
 * them. Leaving the screen stores the first item's id as both the latest and the last-read
 * notification.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import app.net.message.NotificationProto
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.NotiListAdapter
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.constants.ApiConstants
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.view.MyToolbarWidget
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Paged notification list (50 per page). Scrolling to the last item loads the next page; a
 * new notification (ApiConstants on EventBus) reloads from page 1.
 */
class NotiListActivity : BaseActivity() {
    /**
     * The adapter is given this same list, so it is changed in place and the adapter is then
     * notified, rather than the list being replaced.
     */
    val notiItems = ArrayList<NotificationProto.NotiListResponse.NotiItem>()
    lateinit var adapter: NotiListAdapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Number of the next page to request. loadNextPage sends the current value and then increments
     * it, so while page 1 is in flight pageIndex is already 2.
     */
    var pageIndex = 1
    private val pageSize = 50
    /**
     * True from a request until its reply arrives. isEnded becomes true when a 1025 reply carries
     * no NotiListResponse, and only an EventBus reset clears it.
     */
    var isLoading = false
    var isEnded = false
    private lateinit var handler: NotiListHandler

    override fun onBackPressed() {
        super.onBackPressed()
        // The first item is treated as the newest; with an empty list both stored ids keep their
        // previous values.
        if (notiItems.size > 0){
            AppConfig2.latestNotiId = notiItems[0].id
            AppConfig2.lastReadNotiId = notiItems[0].id
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noti_list)
        EventBus.getDefault().register(this)
        handler = NotiListHandler(this)
        // Requested before the adapter exists. The reply is handled on the main thread only after
        // onCreate returns, and by then adapter has been assigned below.
        loadNextPage()
        layoutManager = LinearLayoutManager(getActivity())
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv).isFocusableInTouchMode = false
        adapter = NotiListAdapter(getActivity(), notiItems, object : NotiListAdapter.OnItemClickCallback {
            override fun onItemClick(itemView: View, position: Int) {
                // Rebinds the tapped row before the action runs.
                adapter.notifyItemChanged(position)
                var actionId = notiItems[position].actionId
                // Several ids share a destination: 100, 1, 2 and 5 open the charm screen, 101 and
                // 104 open profile editing, and 102 and 103 open the user's own profile by
                // AppConfig2.userKey. Ids not listed only report the tap.
                when (actionId) {
                    100 -> {
                        ActivityNavigator.openCharmDefault(getActivity())
                    }
                    101, 104 -> {
                        ActivityNavigator.openEditProfileDefault(getActivity())
                    }
                    102, 103 -> {
                        ActivityNavigator.openUserProfile(getActivity(), AppConfig2.userKey)
                    }
                    1, 2, 5 -> {
                        ActivityNavigator.openCharmDefault(getActivity())
                    }
                    201 -> {
                        ActivityNavigator.openDailyReport(getActivity(), notiItems[position].id)
                    }
                    403 -> {
                        // For 403 the extra field must be JSON holding a "j" string. Malformed
                        // JSON or a missing key is caught and nothing opens, and an empty value is
                        // skipped as well.
                        try {
                            val json = JSONObject(notiItems[position].extra)
                            val url = json.getString("j")
                            if (!TextUtils.isEmpty(url)){
                                ActivityNavigator.openWebPage(getActivity(), url)
                            }
                        }catch (e: Exception) {}
                    }
                }

                // Reported for every tap, whether or not the action id matched a destination.
                val jobj = JSONObject()
                jobj.put("actionId", actionId)
                jobj.put("content", notiItems[position].content)
                MarkReporter.getInstance().reportPageEvent(ActionCodes.codeTwoHundredSix, 99, jobj.toString())
            }
        })
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling stops with the last item visible, the next page is requested.
                // With an empty list, size - 1 is -1, which equals RecyclerView.NO_POSITION, so an
                // idle scroll on an empty list also triggers a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    if (lastVisibleItem == notiItems.size - 1) {
                        loadNextPage()
                    }
                }
            }
        })
        findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener {
            onBackPressed()
        }
    }

    /**
     * Runs on the main-thread looper it was created on and holds the activity weakly, so replies
     * that arrive after the activity is collected are ignored.
     */
    class NotiListHandler(activity: NotiListActivity) : Handler() {
        private val activityRef: WeakReference<NotiListActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(msg)
                when (msg.what) {
                    // a page of notifications arrived; anything else means there are no more pages
                    1025 -> {
                        activity.isLoading = false
                        if (msg.obj is NotificationProto.NotiListResponse) {
                            // pageIndex is 2 only when page 1's reply arrives, because it was
                            // incremented at request time. The list is then replaced instead of
                            // appended, which is how an EventBus reset drops the old items.
                            if (activity.pageIndex == 2) {
                                activity.notiItems.clear()
                            }
                            activity.notiItems.addAll((msg.obj as NotificationProto.NotiListResponse).notificationList)
                            activity.adapter.notifyDataSetChanged()
                        }else{
                            activity.isEnded = true
                        }
                    }
                    // loading failed: step the page index back so the page is requested again
                    1026->{
                        activity.isLoading = false
                        // Undoes the increment made at request time, so the failed page is
                        // requested again. For example, if page 3 fails while pageIndex is 4,
                        // pageIndex returns to 3.
                        activity.pageIndex--
                        if (msg.obj is String) {
                            ToastUtils.showLong(msg.obj.toString())
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ApiConstants) {
        // Any ApiConstants event restarts from page 1 and clears isEnded. If a request is already
        // in flight, the event is dropped, not deferred.
        if (!isLoading) {
            pageIndex = 1
            isEnded = false
            loadNextPage()
        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(
            this,
            ContextCompat.getColor(
                getActivity(),
                R.color.white
            ), true
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate; without it EventBus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    fun loadNextPage() {
        // Allows only one request at a time and none after the last page. pageIndex++ sends the
        // current page number and then advances it.
        if (!isLoading && !isEnded) {
            ApiRequests.fetchNotifications(getActivity(), pageIndex++, pageSize, handler)
            isLoading = true
        }
    }

}
