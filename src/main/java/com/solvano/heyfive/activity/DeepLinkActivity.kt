/*
 * Routes an incoming deep link based on the session and the activity stack. With a non-empty
 * session id, a URI and more than one tracked activity, the activity second from the top of
 * MyApplication.mActivityList starts CharmActivity when page_id is "1" and MainTabActivity
 * otherwise. In every other case the URI is passed to SplashActivity. This activity finishes
 * itself afterward in every case.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.blankj.utilcode.util.LogUtils
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.config.AppConfig2

class DeepLinkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val data = intent.data
        if (!TextUtils.isEmpty(AppConfig2.sessionId) && data != null &&
                MyApplication.mActivityList.size > 1) {
            try {
                val prevActivity = MyApplication.mActivityList[MyApplication.mActivityList.size - 2]
                val act = prevActivity
                val pageId = data.getQueryParameter("page_id")
                LogUtils.d("DeepLinkActivity, page_id = ", pageId)
                val cls = when (pageId) {
                    "1" -> {
                        CharmActivity::class.java
                    }
                    else -> {
                        MainTabActivity::class.java
                    }
                }
                act.startActivity(Intent(act, cls))
            } catch (e: Exception) {
            }
        } else {
            val redirectTo = Intent(this, SplashActivity::class.java)
            redirectTo.data = data
            startActivity(redirectTo)
        }
        finish()
    }
}
