/*
 * Shows a prompt asking the user to enable notifications, with one of two sets of texts chosen by
 * an intent flag. The confirm button opens the app's system settings, reports action 79 and
 * closes. The later button reports 80 and closes. Back is ignored, so those two buttons are the
 * only way out, and each leaves through finish() with its close animation.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import com.solvano.base.util.CommonUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.util.MarkReporter
import kotlinx.android.synthetic.main.activity_noti_permission.*

class NotiPermissionActivity : BaseActivity() {
    // Read once in onCreate from "intent_is_from_charm_test" and false when the extra is absent;
    // it only selects which title, description and button texts are shown.
    private var isFromCharmTest = false

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_anim)
    }

    // Back is disabled; the screen is closed via its buttons only
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate; the screen opens with activity_open_anim over a still
        // previous screen, mirrored by activity_close_anim in finish().
        overridePendingTransition(R.anim.activity_open_anim, R.anim.activity_stay)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noti_permission)

        isFromCharmTest = intent.getBooleanExtra("intent_is_from_charm_test", false)
        if (isFromCharmTest) {
            tvTitle.setText(R.string.string_id_charm_test_noti_title)
            tvDescription.setText(R.string.string_id_charm_test_open_noti_permission)
            btOK.setText(R.string.string_id_charm_test_info_me)
        } else {
            tvTitle.setText(R.string.string_id_normal_noti_title)
            tvDescription.setText(R.string.string_id_normal_open_noti_permission)
            btOK.setText(R.string.string_id_normal_info_me)
        }

        btOK.setOnClickListener {
            // Settings open before finish() runs, so when the user comes back this prompt is
            // already closed.
            CommonUtil.openAppSettings(this)
            MarkReporter.instance.report(ActionCodes.notiPermissionPage, 79, "")
            finish()
        }

        tvLater.setOnClickListener {
            MarkReporter.instance.report(ActionCodes.notiPermissionPage, 80, "")
            finish()
        }
    }
}
