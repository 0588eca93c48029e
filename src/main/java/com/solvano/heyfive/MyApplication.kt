/*
 * onCreate sets the static instance and context first, then starts tracking activities. It then
 * runs the library initialisers in a fixed order and ends with the push setup. The companion's
 * activity list is filled by the lifecycle callbacks and read by getActivity. That lookup is how
 * the push code finds MainTabActivity to hand it a token.
 */
package com.solvano.heyfive

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import com.avos.avoscloud.im.v2.AVIMMessageManager
import com.blankj.utilcode.util.Utils
import com.huawei.hms.aaid.HmsInstanceId
import com.igexin.sdk.PushManager
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.notification.ConversationEventHandler
import com.solvano.heyfive.notification.MessageHandler
import com.solvano.heyfive.service.PushResultLogger
import com.solvano.heyfive.util.KvStore
import com.solvano.heyfive.util.PhoneUtils
import com.umeng.commonsdk.UMConfigure
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps the live activities in start order, and at start-up opens the key-value store, registers
 * the IM handlers, and starts analytics and the push services.
 */
class MyApplication : Application() {

    /**
     * Both return this application's context: appContext goes through applicationContext, while
     * getContext returns the object itself.
     */
    val appContext: Context get() = applicationContext

    fun getContext(): Context = this

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so code run by the later initialisers can already use instance
        // and getAppContext.
        instance = this
        mContext = applicationContext
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // An activity is added on create and removed on destroy, so the list holds it
                // between those two calls, in creation order, even while it is stopped in the
                // background.
                mActivityList.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                mActivityList.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })

        // On a device utilcode's own provider (merged from its AAR) does this before onCreate.
        com.blankj.utilcode.util.Utils.init(this)
        KvStore.init(this)
        // The app key and channel come from the manifest meta-data.
        UMConfigure.init(this, null, PhoneUtils.getUmengChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null)
        // Registered once at start-up, so incoming IM messages and conversation events reach these
        // handlers whichever screen is open.
        AVIMMessageManager.registerDefaultMessageHandler(MessageHandler())
        AVIMMessageManager.setConversationEventHandler(ConversationEventHandler())
        initPush()
    }

    /**
     * Getui on every device, plus the vendor channel of this brand (the same four that logout
     * unbinds). Tokens reach the server through MainTabActivity.
     */
    private fun initPush() {
        PushManager.getInstance().initialize(this)
        // Matching uses the lower-cased Build.BRAND; a brand not listed gets only the general push
        // started on the line above.
        when (Build.BRAND.toLowerCase()) {
            "xiaomi" -> MiPushClient.registerPush(this, packageName, packageName)
            "huawei" -> GlobalScope.launch {
                try {
                    val token = HmsInstanceId.getInstance(this@MyApplication).getToken(packageName, "HCM")
                    // If no MainTabActivity is alive when the token arrives, getActivity returns
                    // null and this path passes the token on to nothing.
                    getActivity(MainTabActivity::class.java)?.updatePushToken(3, token)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "oppo" -> if (com.coloros.mcssdk.PushManager.isSupportPush(this)) {
                com.coloros.mcssdk.PushManager.getInstance().register(this, packageName, packageName, PushResultLogger())
            }
            "vivo" -> PushClient.getInstance(this).turnOnPush { }
        }
    }

    companion object {
        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
        var mContext: Context? = null

        /** Live activities, oldest first; the last one is on top. */
        val mActivityList = ArrayList<Activity>()

        fun getContext(): Context? = mContext

        fun getAppContext(): Context = instance.applicationContext

        /** A copy, so callers may finish activities while they walk it. */
        fun getActivities(): List<Activity> = ArrayList(mActivityList)

        /**
         * Returns the live list itself rather than a copy, so it changes as activities are created
         * and destroyed.
         */
        fun getActivityStack(): List<Activity> = mActivityList

        /** The newest live activity of this class, or null. */
        fun <T : Activity> getActivity(cls: Class<T>): T? = findActivity(cls)?.let { cls.cast(it) }

        /**
         * Matches the exact class only, so instances of subclasses are not found; lastOrNull picks
         * the newest match.
         */
        fun findActivity(cls: Class<*>): Activity? = mActivityList.lastOrNull { it.javaClass == cls }
    }
}
