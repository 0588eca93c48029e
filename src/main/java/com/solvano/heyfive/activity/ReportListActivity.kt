/*
 * Shows the list of report reasons for one user. Each of seven rows is labelled from
 * AppConfig.reportReasons at indices 1 to 7. Tapping a row opens the details screen with that
 * index and the user key, then finishes this screen, so going back skips the list. If the user key
 * extra is empty or missing, nothing is set up, not even the close button.
 */
package com.solvano.heyfive.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.util.ActivityNavigator

class ReportListActivity : BaseActivity() {

    /**
     * Holds the userKeyExtra value read in onCreate. It is passed on unchanged to the details
     * screen.
     */
    var reportContent: String = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_list)
        // The whole setup, including the close button, is inside this check. An empty or missing
        // key leaves a screen with no working controls.
        if (!TextUtils.isEmpty(intent.getStringExtra(IntentKeys.userKeyExtra))) {
            reportContent = intent.getStringExtra(IntentKeys.userKeyExtra)

            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                onBackPressed()
            }


            findViewById<TextView>(R.id.tv_profile_info).text = AppConfig.reportReasons.get(1)
            findViewById<TextView>(R.id.tv_profile_info).setOnClickListener {
                // The number passed here is the reason type. The details screen uses it as the
                // title index and as the reported type, so it must match the label index used on
                // the line before.
                ActivityNavigator.openReportDetails(getActivity(), reportContent, 1)
                finish()

            }

            findViewById<TextView>(R.id.tv_advert).text = AppConfig.reportReasons.get(2)
            findViewById<TextView>(R.id.tv_advert).setOnClickListener {
                ActivityNavigator.openReportDetails(getActivity(), reportContent, 2)
                finish()

            }

            findViewById<TextView>(R.id.tv_sex).text = AppConfig.reportReasons.get(3)
            findViewById<TextView>(R.id.tv_sex).setOnClickListener {
                ActivityNavigator.openReportDetails(getActivity(), reportContent, 3)
                finish()

            }

            findViewById<TextView>(R.id.tv_violence).text = AppConfig.reportReasons.get(4)
            findViewById<TextView>(R.id.tv_violence).setOnClickListener {
                ActivityNavigator.openReportDetails(getActivity(), reportContent, 4)
                finish()

            }

            findViewById<TextView>(R.id.tv_sarao).text = AppConfig.reportReasons.get(5)
            findViewById<TextView>(R.id.tv_sarao).setOnClickListener {
                ActivityNavigator.openReportDetails(getActivity(), reportContent, 5)
                finish()

            }

            findViewById<TextView>(R.id.tv_insult).text = AppConfig.reportReasons.get(6)
            findViewById<TextView>(R.id.tv_insult).setOnClickListener {
                ActivityNavigator.openReportDetails(getActivity(), reportContent, 6)
                finish()
            }
            // Index 7 is the last reason shown; the labels and types run from 1 to 7.
            findViewById<TextView>(R.id.tv_other).text = AppConfig.reportReasons.get(7)
            findViewById<TextView>(R.id.tv_other).setOnClickListener {
                ActivityNavigator.openReportDetails(getActivity(), reportContent, 7)
                finish()
            }
        }
    }

    /**
     * Uses the same white status bar call as the details screen.
     */
    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(getActivity(), Color.WHITE, true)
    }
}
