/*
 * Shows the newly registered user's avatar and nickname, and on confirmation opens the main tab
 * screen. The avatar comes from the first local registration photo when that file exists,
 * otherwise from the stored avatar URL.
 */
package com.solvano.heyfive.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.solvano.base.util.FileUtils
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.activity.RegisterActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter

class IntroFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置头像
        if (FileUtils.isFileExists(RegisterActivity.photoPaths[0])) {
            // A photo taken during registration is preferred over the remote avatar;
            // default_avatar fills in while loading or on failure.
            ImageLoader.loadUrl(mContext, RegisterActivity.photoPaths[0], requireView().findViewById<ImageView>(R.id.ivAvatar), R.drawable.default_avatar)
        } else {
            ImageLoader.loadUrl(mContext, ImageHelper.getFullUrl(AppConfig2.avatarUrl), requireView().findViewById<ImageView>(R.id.ivAvatar), R.drawable.default_avatar)
        }
        requireView().findViewById<TextView>(R.id.tvName).setText(AppConfig2.nickname)

        requireView().findViewById<Button>(R.id.btOK).setOnClickListener (object : View.OnClickListener {
            // Reports the click, starts the main tab activity, then finishes the host activity so
            // Back does not lead back here.
            override fun onClick(v: View?) {
                MarkReporter.StatsReporterHolder.getInstance().report(ActionCodes.codeThirteen, 72, "")
                val intent = Intent(activity, MainTabActivity::class.java)
                startActivity(intent)
                activity?.finish()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
