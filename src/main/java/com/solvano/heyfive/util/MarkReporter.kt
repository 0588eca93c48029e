/*
 * Records user actions as marks carrying a page id, an action id and extra text, each stamped with
 * the session, the user key, the app version, the device and the channel. report stores each mark
 * in the local database, and once the stored count reaches markCount it moves a batch off the
 * database on a background thread and uploads it from the UI thread. reportImmediately and
 * reportWithHandler skip storage and upload a one-element list straight away. The companion holds
 * one lazily created reporter reached through many accessor names, and the typealiases and
 * forwarding methods expose the same class and calls under further names.
 */
package com.solvano.heyfive.util

import android.os.Handler
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.litesuits.orm.db.assit.QueryBuilder
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.bean.MarkBean
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.db.DatabaseManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MarkReporter {

    /**
     * The one reporter, under every name its callers reach it by (StatsReporter,
     * StatsReporterHolder, LogReporter and PropsService below are this class too).
     */
    companion object Holder {
        /**
         * Builds a new reporter on every call; only the lazy instance below is shared, so calling
         * create directly gives a separate object.
         */
        fun create(): MarkReporter {
            return MarkReporter()
        }

        /**
         * Serves both as the stored-mark threshold that triggers an upload and as the batch size
         * taken from the database; with 5, the fifth stored mark starts an upload of the first
         * five rows.
         */
        private var markCount = 5

        /**
         * Renames the JVM getter because the default name getInstance() would clash with the
         * getInstance() function declared below.
         */
        @get:JvmName("reporter")
        val instance: MarkReporter by lazy { create() }
        fun instance() = instance
        fun getInstance() = instance
        fun get() = instance
        fun getReporter() = instance
        fun getStatsReporterHolder() = instance
        /**
         * Renamed for the same reason: the default getter getStatsReporterHolder() would clash
         * with the function of that name above.
         */
        @get:JvmName("holder")
        val StatsReporterHolder get() = Holder
        val factory get() = Holder
    }

    /**
     * These values are read once when the reporter is constructed and then reused for every mark;
     * the channel lookup uses context!!, so construction throws if getContext() returns null.
     */
    private val context = MyApplication.instance.getContext()
    private val appVersion = AppUtils.getAppVersionName()
    private val release = AppUtils.getAppVersionCode()
    private val device = DeviceUtils.getManufacturer() + DeviceUtils.getModel()
    private val deviceId = DeviceUtils.getAndroidID()
    private val channel = PhoneUtils.instance.getUmengChannel(context!!)

    /**
     * Insert and count both run on the caller's thread; only the batch upload is moved off it, and
     * it is started on any call where the count is at or above markCount.
     */
    fun report(pageId: Int, actionId: Int, extra: String) {
        var bean = newMarkBean()
        bean.setActionID(actionId)
        bean.setPageID(pageId)
        bean.setExtra(extra)
        DatabaseManager.getInstance(context).insert(bean)
        if (DatabaseManager.getInstance(context).queryCount(MarkBean::class.java) >= markCount) {
            uploadPendingMarks()
        }
    }

    /**
     * The mark never touches the database and is handed to uploadMarks at once with no handler.
     */
    fun reportImmediately(pageId: Int, actionId: Int, extra: String) {
        var bean = newMarkBean()
        bean.setActionID(actionId)
        bean.setPageID(pageId)
        bean.setExtra(extra)

        var marks = ArrayList<MarkBean>()
        marks.add(bean)

        ApiRequests.instance.uploadMarks(context!!, marks, null)
    }

    /**
     * Same as reportImmediately except that the caller's handler, possibly null, is passed through
     * to uploadMarks.
     */
    fun reportWithHandler(pageId: Int, actionId: Int, extra: String, handler: Handler?) {
        var bean = newMarkBean()
        bean.setActionID(actionId)
        bean.setPageID(pageId)
        bean.setExtra(extra)

        var marks = ArrayList<MarkBean>()
        marks.add(bean)

        ApiRequests.instance.uploadMarks(context!!, marks, handler)
    }

    // report and reportImmediately under the names the callers use
    fun mark(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun onMark(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun reportMark(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun reportAction(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun reportEvent(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun reportEventExtra(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun reportPageEvent(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun reportPurchase(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun reportWithData(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun reportWithFlag(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun updatePropif(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun log(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun logAction(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun logEvent(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun logPageEvent(pageId: Int, actionId: Int, extra: String) = report(pageId, actionId, extra)
    fun markNow(pageId: Int, actionId: Int, extra: String) = reportImmediately(pageId, actionId, extra)
    fun reportNow(pageId: Int, actionId: Int, extra: String) = reportImmediately(pageId, actionId, extra)
    fun reportOnce(pageId: Int, actionId: Int, extra: String) = reportImmediately(pageId, actionId, extra)

    /**
     * Session and user key are read from AppConfig2 on each call, so a mark carries the values
     * current when it is created, while version, device and channel come from the fields fixed at
     * construction; the timestamp records when the mark was made, not when it is uploaded.
     */
    fun newMarkBean(): MarkBean {
        var bean = MarkBean()
        bean.setSession(AppConfig2.sessionId)
        bean.setTimestamp(System.currentTimeMillis())
        bean.setVersion(appVersion)
        bean.setRelease(release)
        bean.setPlatform(1)

        bean.setDevice(device)
        bean.setUserKey(AppConfig2.userKey)
        bean.setDeviceId(deviceId)
        bean.setChannel(channel)

        return bean
    }

    // Takes the stored marks off the database and uploads them
    private fun uploadPendingMarks() {
        // The query and the delete run on a background thread, and the rows are deleted before the
        // upload call is made on the UI thread.
        doAsync {
            val selector = QueryBuilder(MarkBean::class.java)
            // Takes at most markCount rows starting at offset 0; with 7 stored and markCount 5,
            // five are uploaded and two stay until a later report reaches the threshold again.
            selector.limit(0, markCount)
            var beans = DatabaseManager.getInstance(context).query(selector)
            DatabaseManager.getInstance(context).delete(beans)
            uiThread {
                ApiRequests.instance.uploadMarks(context!!, beans, null)
            }
        }
    }
}

/**
 * All four names refer to MarkReporter itself, so for example StatsReporter.instance and
 * MarkReporter.instance are the same object.
 */
typealias StatsReporter = MarkReporter
typealias StatsReporterHolder = MarkReporter
typealias LogReporter = MarkReporter
typealias PropsService = MarkReporter
