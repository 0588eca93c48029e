/*
 * Hosts the home screen: a MainTouchLayout holding the pages, plus a top bar whose controls toggle
 * the side pages and show the unread badge and news mark. onCreate opens the IM client, sends the
 * push ids and starts listening for connectivity and EventBus results. It then routes the launch
 * intent; onNewIntent routes later intents the same way. Account reloads go through ApiRequests
 * with mHandler, and the 1009 message arriving in handleMessage passes the payload to the centre
 * fragment and refreshes the badge. onDestroy undoes the receiver, the static network listener and
 * the EventBus registration, so these must stay paired with onCreate.
 */
package com.solvano.heyfive.activity

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import app.net.message.Envelope2
import com.avos.avoscloud.im.v2.AVIMClient
import com.avos.avoscloud.im.v2.AVIMException
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback
import com.igexin.sdk.PushManager
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.constants.ResultCode
import com.solvano.heyfive.fragment.ConversationFragment
import com.solvano.heyfive.fragment.MainFragment
import com.solvano.heyfive.receiver.NetworkReceiver
import com.solvano.heyfive.showCroutonNoti
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.view.MainTouchLayout
import com.xiaomi.mipush.sdk.MiPushClient
import kotlinx.android.synthetic.main.activity_main_tab.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home. MainTouchLayout holds the four pages: MainFragment in the centre, the conversations on
 * the left, recommendations on the right and the high-score lists below; the bar above them opens
 * the side pages (with the unread badge and the news mark) and the user centre. It opens the IM client,
 * registers this device's push token with the server (13005) and routes the notification and
 * deep-link extras that Splash and GetuiNotiReceiver hand on.
 */
class MainTabActivity : BaseActivity() {

    /**
     * Assigned in onCreate right after setContentView; every other member reads it, so none of
     * them may run before that point or lateinit throws.
     */
    private lateinit var mainTouchLayout: MainTouchLayout
    /**
     * One instance, registered in onCreate and unregistered in onDestroy. The connectivity
     * callback itself is set through the static NetworkReceiver.setListener, not on this instance.
     */
    private val networkReceiver = NetworkReceiver()

    /**
     * Read from the layout on every access rather than kept, so it always reflects the fragment
     * the layout currently holds.
     */
    val leftFragment get() = mainTouchLayout.getLeftFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tab)
        mainTouchLayout = findViewById(R.id.mainTouchLayout)
        mainTouchLayout.setFragmentManager(supportFragmentManager)
        // Tapping a control whose page is already the current one closes that page instead of
        // opening it again.
        fl_tab_conversation.setOnClickListener { togglePage(mainTouchLayout.getLeftFragment()) { mainTouchLayout.openLeftPage() } }
        fl_tab_recommend.setOnClickListener { togglePage(mainTouchLayout.getRightFragment()) { mainTouchLayout.openRightPage() } }
        tv_tab_user_center.setOnClickListener { startActivity(Intent(this, UserCenterActivity::class.java)) }
        // The centre page's content fades as another page slides over it.
        mainTouchLayout.setOnSlidingListener(object : MainTouchLayout.OnSlidingListener {
            // progress 0 keeps the centre fully opaque and 1 makes it transparent; for example,
            // 0.25 gives alpha 0.75.
            override fun onSliding(progress: Float, fromAnimation: Boolean, page: Int) {
                (mainTouchLayout.mainFragment as MainFragment).setContentAlpha(1 - progress)
            }
        })

        // Getui pushes to the signed-in user by alias, and the IM client stays open while signed
        // in, so messages reach the conversation list; logout unbinds and closes both.
        PushManager.getInstance().bindAlias(this, AppConfig2.userKey)
        // The callback does nothing with the client or the error, so home carries on whether or
        // not the open succeeded.
        AVIMClient.getInstance(AppConfig2.userKey).open(object : AVIMClientCallback() {
            override fun done(client: AVIMClient?, e: AVIMException?) {}
        })
        // Fetches the account at once; the network listener and EventBus code 1 fetch it again
        // later.
        refreshAccount()
        registerPushTokens()
        // Back on the network, home reloads the account it may have missed.
        NetworkReceiver.setListener(object : NetworkReceiver.NetworkListener {
            override fun onNetworkChanged(isConnected: Boolean) {
                if (isConnected) refreshAccount()
            }
        })
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Registers onResultCode, whose events arrive on the main thread.
        EventBus.getDefault().register(this)
        // Routed last, after the layout and listeners are ready, because some routes act on
        // mainTouchLayout.
        openFromIntent(intent)
    }

    /**
     * Compares the layout's current fragment with the page the control owns; open runs only when
     * that page is not already showing.
     */
    private fun togglePage(page: Any, open: () -> Unit) {
        if (mainTouchLayout.currentFragment == page) mainTouchLayout.closeCurrentPage() else open()
    }

    override fun onStart() {
        super.onStart()
        // The pages reach under the status bar and pad for it and the bar, which sits below it.
        StatusBarUtil.setTransparentStatusBar(this, true)
        // The bar's top margin is set to the status bar height on every start. The params object
        // is assigned back so the new margin is laid out.
        ll_main_title.layoutParams = (ll_main_title.layoutParams as ViewGroup.MarginLayoutParams).also {
            it.topMargin = StatusBarUtil.getStatusBarHeight(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so chats read elsewhere update the list and the
        // badge.
        updateUnreadCount()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes onCreate's registrations. Clearing the static listener drops its reference to
        // this activity once the activity is destroyed.
        unregisterReceiver(networkReceiver)
        NetworkReceiver.setListener(null)
        EventBus.getDefault().unregister(this)
    }

    /**
     * 1: the charm page shows the first test's result, so the centre page reloads the account; 3: the score
     * cards' "寻找小可爱" once nobody is left to rate opens the recommendations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultCode(event: ResultCode) {
        // Any other code is ignored.
        when (event.code) {
            1 -> refreshAccount()
            3 -> mainTouchLayout.openRightPage()
        }
    }

    /**
     * The ids the push services started by MyApplication hold: Getui (1), Mi Push (2), OPPO (4).
     * Huawei (3) and vivo (5) hand theirs to their receivers, which call updatePushToken/sendRegId.
     */
    private fun registerPushTokens() {
        // updatePushToken skips a null or empty id, so a service that has not registered yet sends
        // nothing.
        updatePushToken(1, PushManager.getInstance().getClientid(this))
        updatePushToken(2, MiPushClient.getRegId(this))
        updatePushToken(4, com.coloros.mcssdk.PushManager.getInstance().registerID)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openFromIntent(intent)
    }

    /** The screen a notification or deep link asks for, opened above home. */
    private fun openFromIntent(intent: Intent) {
        // A chat jump takes priority and returns even when the bean is missing, so a chat intent
        // never falls through to the deep link or the action codes.
        if (intent.getStringExtra(IntentKeys.jumpInfoKey) == IntentKeys.chatKey) {
            val bean = intent.getSerializableExtra("intent_conversation_bean") as ConversationBean?
            if (bean != null) {
                ActivityNavigator.openChat(this, bean)
            }
            return
        }
        // A deep link carries page_id in its query, and only the value 1 is routed, to the charm
        // page.
        if (intent.data?.getQueryParameter("page_id") == "1") {
            ActivityNavigator.openCharmDefault(this)
            return
        }
        // -1, the default when the extra is absent, matches no branch, so a plain launch opens
        // nothing above home.
        when (intent.getIntExtra(IntentKeys.jumpActionKey, -1)) {
            1, 2, 5 -> ActivityNavigator.openCharmDefault(this)
            102, 103, 104 -> ActivityNavigator.openNotiList(this)
            // The notification id defaults to 0 when the extra is absent.
            201 -> ActivityNavigator.openDailyReport(this, intent.getIntExtra(IntentKeys.notificationIdKey, 0))
            // The pages are placed on the first layout, so the bottom page opens after it.
            7 -> mainTouchLayout.post { openBottomPage() }
        }
    }

    fun openBottomPage() = mainTouchLayout.openBottomPage()

    /** Reloads the account (10004); the reply refreshes the centre page. */
    fun refreshAccount() {
        // The reply is delivered to mHandler, which handleMessage reads.
        ApiRequests.fetchUserKeyInfo(this, AppConfig2.userKey, mHandler)
    }

    /** Shows the page that matches the stored verify, score and page states. */
    fun refreshUserState() {
        (mainTouchLayout.mainFragment as MainFragment).updateStateIfChanged()
    }

    /**
     * Refreshes the centre page state and the badge together; the 1009 reply calls it.
     */
    fun refreshTabs() {
        refreshUserState()
        updateUnreadCount()
    }

    fun refreshTabViews() = refreshTabs()

    /** A purchase paid in candy went through. */
    fun showRecharge() {
        showCroutonNoti(R.string.string_id_submit_suc, true, null)
    }

    /** The recommendations control's news mark; the right page clears it when shown. */
    fun updateRecommendTab(hasNews: Boolean) {
        // GONE rather than INVISIBLE, so the mark takes no space while hidden.
        v_recommend_mark.visibility = if (hasNews) View.VISIBLE else View.GONE
    }

    /** The conversation list and the unread badge, from the stored unread total. */
    fun updateUnreadCount() {
        (leftFragment as ConversationFragment).refreshConversations()
        // For example, unreadTotal 3 shows "3", while 0 hides the badge even though its text is
        // still set.
        tv_unread_count.text = AppConfig2.unreadTotal.toString()
        tv_unread_count.visibility = if (AppConfig2.unreadTotal > 0) View.VISIBLE else View.GONE
    }

    /**
     * Sends the model, the stored device id, the OS release and the token for one push service
     * type. No handler is passed, so the reply is not read here.
     */
    fun updatePushToken(type: Int, token: String?) {
        if (!token.isNullOrEmpty()) {
            ApiRequests.registerDevice(this, type, Build.MODEL, AppConfig2.deviceId, Build.VERSION.RELEASE, token, null)
        }
    }

    /**
     * The name the push receivers call; it behaves exactly like updatePushToken.
     */
    fun sendRegId(type: Int, regId: String?) = updatePushToken(type, regId)

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // The cast is to a nullable payload, so a message without obj passes null on to the
            // centre fragment.
            1009 -> {
                (mainTouchLayout.mainFragment as MainFragment).setListener(msg.obj as Envelope2.Payload?)
                refreshTabs()
            }
        }
    }
}
