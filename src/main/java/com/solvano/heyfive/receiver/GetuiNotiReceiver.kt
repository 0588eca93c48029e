/*
 * Turns a tapped push notification into the right screen. A missing login token restarts the app.
 * Otherwise the intent carries either a jump-info string, where the chat value opens a
 * conversation and any other value opens the splash screen, or an integer action code. When
 * MyApplication.mActivityList is empty the action code is handed to the splash screen; otherwise
 * it opens its target screen directly. A context that is not an Activity needs
 * FLAG_ACTIVITY_NEW_TASK to start an activity, so every start adds it in that case.
 */
package com.solvano.heyfive.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.CharmActivity
import com.solvano.heyfive.activity.ChatActivity
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.activity.NotiListActivity
import com.solvano.heyfive.activity.SplashActivity
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.db.ConversationRepository
import com.solvano.heyfive.fragment.MainFragment
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.view.MainTouchLayout

class GetuiNotiReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, data: Intent?) {
        if (data == null) {
            return
        }
        val userToken = AppConfig2.token
        if (TextUtils.isEmpty(userToken)) {
            // With no token there is no session to open a screen in, so all activities are closed
            // and relaunchApp(true) restarts the app with its process killed.
            ActivityUtils.finishAllActivities()
            AppUtils.relaunchApp(true)
            return
        }
        val json = data.getStringExtra(IntentKeys.jumpInfoKey)
        if (json != null) {
            if (json == IntentKeys.chatKey) {
                val conversationId = data.getStringExtra(IntentKeys.dataKey)
                var conversationBean: ConversationBean? = null
                // An empty or missing conversation id skips the lookup, and conversationBean stays
                // null.
                if (!TextUtils.isEmpty(conversationId)) {
                    conversationBean =
                        ConversationRepository.findByConversationId(conversationId)
                }
                // A chat is opened directly only when the app already has a live activity and the
                // conversation was found; PhoneUtils.finishActivitiesOf for ChatActivity is called
                // before the new chat starts.
                if (MyApplication.mActivityList.size != 0 && conversationBean != null) {
                    PhoneUtils.finishActivitiesOf(ChatActivity::class.java)
                    val intentChat = Intent(context, ChatActivity::class.java)
                    if (context !is Activity) {
                        intentChat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    intentChat.putExtra("intent_conversation_bean", conversationBean)
                    context.startActivity(intentChat)
                    return
                }
                val intentMain = Intent(context, MainTabActivity::class.java)
                if (context !is Activity) {
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // In every other chat case the main tab screen is started with the chat jump key,
                // and with the conversation when one was found, so the main screen can route on to
                // it.
                intentMain.putExtra(IntentKeys.jumpInfoKey, IntentKeys.chatKey)
                if (conversationBean != null) {
                    intentMain.putExtra("intent_conversation_bean", conversationBean)
                }
                context.startActivity(intentMain)
                return
            }
            // A jump-info value other than the chat key goes to the splash screen with no extras,
            // so that value is not passed on.
            val intentSplash = Intent(context, SplashActivity::class.java)
            if (context !is Activity) {
                intentSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intentSplash)
            return
        }
        // -1 stands for no action extra; with live activities it falls through to the else branch
        // below.
        val action = data.getIntExtra(IntentKeys.jumpActionKey, -1)
        LogUtils.d("KEY_NTF_JUMP_ACTION = $action")
        if (MyApplication.mActivityList.size == 0) {
            val intentSplash = Intent(context, SplashActivity::class.java)
            intentSplash.putExtra(IntentKeys.jumpActionKey, action)
            // The flag is added here whether or not the context is an Activity.
            intentSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            when (action) {
                // Only action 201 also forwards the notification id to the splash screen; a
                // missing id is sent as 0.
                201 -> intentSplash.putExtra(
                    IntentKeys.notificationIdKey,
                    data.getIntExtra(IntentKeys.notificationIdKey, 0)
                )
                else -> {}
            }
            context.startActivity(intentSplash)
            return
        }
        when (action) {
            1, 2, 5 -> {
                // Each of these actions first asks for the current user's key info with no
                // callback, then opens its screen without waiting for the reply.
                ApiRequests.fetchUserKeyInfo(context, AppConfig2.userKey, null)
                val intentCharm = Intent(context, CharmActivity::class.java)
                if (context !is Activity) {
                    intentCharm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intentCharm)
            }
            100, 101 -> {
                ApiRequests.fetchUserKeyInfo(context, AppConfig2.userKey, null)
                val intentMain1 = Intent(context, MainTabActivity::class.java)
                if (context !is Activity) {
                    intentMain1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intentMain1)
            }
            102, 103, 104 -> {
                ApiRequests.fetchUserKeyInfo(context, AppConfig2.userKey, null)
                val intentNotiList = Intent(context, NotiListActivity::class.java)
                if (context !is Activity) {
                    intentNotiList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intentNotiList)
            }
            201 -> {
                val notificationId = data.getIntExtra(IntentKeys.notificationIdKey, 0)
                // An id of 0 or below, including a missing extra, opens nothing.
                if (notificationId > 0) {
                    ActivityNavigator.openDailyReport(context, notificationId)
                }
            }
            7 -> {
                val topActivity =
                    MyApplication.mActivityList[MyApplication.mActivityList.size - 1]
                if (topActivity is MainTabActivity) {
                    // The bottom page opens only when the main tab screen is on top and its touch
                    // layout shows MainFragment; in any other case the notification does nothing.
                    if (topActivity.findViewById<MainTouchLayout>(R.id.mainTouchLayout).currentFragment is MainFragment) {
                        topActivity.findViewById<MainTouchLayout>(R.id.mainTouchLayout).openBottomPage()
                    }
                }
            }
            105 -> PhoneUtils.initSdks()
            else -> if (PhoneUtils.isAppInBackground()) {
                val intentSplash = Intent("android.intent.action.MAIN")
                intentSplash.component = ComponentName(
                    context.getPackageName(),
                    SplashActivity::class.java.getName()
                )
                intentSplash.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intentSplash)
                return
            } else {
                if (MyApplication.mActivityList.size == 0) {
                    ActivityUtils.finishAllActivities()
                    AppUtils.relaunchApp(true)
                    return
                }
                return
            }
        }
    }
}
