package com.solvano.heyfive.util

import android.os.Handler
import com.blankj.utilcode.util.b_2
import com.blankj.utilcode.util.c_2
import com.litesuits.orm.db.assit.QueryBuilder
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.bean.MarkBean
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.db.DatabaseManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MarkReporter {

    companion object {
        fun create(): MarkReporter {
            return MarkReporter()
        }

        private var markCount = 5
    }

    private val context = MyApplication.instance.getContext()
    private val appVersion = b_2.b()
    private val release = b_2.a()
    private val device = c_2.b() + c_2.c()
    private val deviceId = c_2.a()
    private val channel = PhoneUtils.instance.getUmengChannel(context!!)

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

    fun reportImmediately(pageId: Int, actionId: Int, extra: String) {
        var bean = newMarkBean()
        bean.setActionID(actionId)
        bean.setPageID(pageId)
        bean.setExtra(extra)

        var marks = ArrayList<MarkBean>()
        marks.add(bean)

        ApiRequests.instance.uploadMarks(context!!, marks, null)
    }

    fun reportWithHandler(pageId: Int, actionId: Int, extra: String, handler: Handler?) {
        var bean = newMarkBean()
        bean.setActionID(actionId)
        bean.setPageID(pageId)
        bean.setExtra(extra)

        var marks = ArrayList<MarkBean>()
        marks.add(bean)

        ApiRequests.instance.uploadMarks(context!!, marks, handler)
    }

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
        doAsync {
            val selector = QueryBuilder(MarkBean::class.java)
            selector.limit(0, markCount)
            var beans = DatabaseManager.getInstance(context).query(selector)
            DatabaseManager.getInstance(context).delete(beans)
            uiThread {
                ApiRequests.instance.uploadMarks(context!!, beans, null)
            }
        }
    }
}
