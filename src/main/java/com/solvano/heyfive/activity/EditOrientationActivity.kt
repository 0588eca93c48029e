/*
 * Lets the user pick one of three orientation options, shown as square icons with text labels, and
 * saves the choice to the profile. onCreate reads the stored 1-based value from AppConfig2, sizes
 * and paints the icons, and sets click listeners that move the highlight by changing
 * selectedIndex. The save action sends selectedIndex + 1 as "sex_orientation" through
 * ApiRequests.updateProfile, with OrientationHandler as the reply target. AppConfig2 is only
 * written in that handler on the success code, after which the activity finishes with RESULT_OK.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.net.message.Record
import com.blankj.utilcode.util.ToastUtils
import com.solvano.base.util.CommonUtil
import com.solvano.base.util.DimenUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.view.MyToolbarWidget
import java.lang.ref.WeakReference

class EditOrientationActivity : BaseActivity() {
    /**
     * Zero-based index into viewArray and both icon arrays; -1 until onCreate derives it from
     * AppConfig2.
     */
    var selectedIndex = -1
    /**
     * normalIcons and selectedIcons are indexed in step with viewArray and labels, so position 0
     * is always the female option, 1 male and 2 both.
     */
    private val normalIcons = arrayOf(R.mipmap.orient_female, R.mipmap.orient_male, R.mipmap.orient_both)
    private val selectedIcons = arrayOf(R.mipmap.orient_female_selected, R.mipmap.orient_male_selected, R.mipmap.orient_both_selected)
    private lateinit var myHandler: OrientationHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_orientation)
        myHandler = OrientationHandler(this)

        findViewById<TextView>(R.id.tv_edit_title).setText(R.string.string_id_orientation)
        findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener {
            onBackPressed()
        }
        findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionText(getString(R.string.string_id_save)) {
            val key = Record.Index.Key().apply {
                name = "sex_orientation"
                // Converts back to the 1-based stored form, e.g. index 2 is sent as "3".
                value = (selectedIndex+1).toString()
            }
            ApiRequests.updateProfile(context, arrayOf(key), myHandler)
        }

        // stored orientation is 1-based; fall back to the first option when out of range
        selectedIndex = AppConfig2.orientation - 1
        // Any stored value outside 1..3 selects the first option, e.g. a stored 0 gives -1 and a
        // stored 4 gives 3, and both become 0.
        if (selectedIndex < 0 || selectedIndex >= 3)
            selectedIndex = 0

        viewArray =  arrayOf<ImageView>(
            findViewById(R.id.ivFemale),
            findViewById(R.id.ivMale),
            findViewById(R.id.ivBoth)
        )

        val labels = arrayOf<TextView>(
            findViewById(R.id.tvLikeFemale),
            findViewById(R.id.tvLikeMale),
            findViewById(R.id.tvLikeBoth)
        )
        // Splits the screen width minus dp60 evenly, e.g. (1080 - 180) / 3 = 300 px, used for both
        // width and height so each icon is square.
        val ivWidth = (CommonUtil.getDisplayWidth(context) - DimenUtils.getDimensionPixelSize(context, R.dimen.dp60)) / 3

        for ((index, iv) in viewArray.withIndex()) {
            val layoutParams = iv.layoutParams
            layoutParams.width = ivWidth
            layoutParams.height = ivWidth
            iv.layoutParams = layoutParams

            if (index == selectedIndex) {
                viewArray[index].setImageResource(selectedIcons[index])
                labels[index].setTextColor(ContextCompat.getColor(context, R.color.h5_red))
            } else {
                viewArray[index].setImageResource(normalIcons[index])
                labels[index].setTextColor(ContextCompat.getColor(context, R.color.h5_black))
            }
            iv.setOnClickListener {
                // The previous option is only repainted to normal when it differs; tapping the
                // current option just paints it selected again.
                if (selectedIndex >= 0 && selectedIndex != index) {
                    viewArray[selectedIndex].setImageResource(normalIcons[selectedIndex])
                    labels[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.h5_black))
                }
                viewArray[index].setImageResource(selectedIcons[index])
                labels[index].setTextColor(ContextCompat.getColor(context, R.color.h5_red))
                selectedIndex = index
            }
        }
    }

    /**
     * Assigned in onCreate before the loop, and read later by the click listeners.
     */
    lateinit var viewArray: Array<ImageView>

    /**
     * Holds the activity through a WeakReference, so a reply that arrives after the activity is
     * gone is dropped at the null check.
     */
    class OrientationHandler(activity: EditOrientationActivity) : Handler() {
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get() ?: return
            when(msg.what) {
                // update succeeded
                1011 -> {
                    // Reads selectedIndex when the reply arrives, so the stored value is whatever
                    // option is highlighted at that moment.
                    AppConfig2.orientation = activity.selectedIndex + 1
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
                // update failed
                1012 -> {
                    if (msg.obj is String) {
                        ToastUtils.showShort(msg.obj.toString())
                    }
                }
            }
        }
    }
}
