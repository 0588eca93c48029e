/*
 * Lets the user pick an education status from a wheel built from the edu_status string array and
 * send it to the profile API. The stored AppConfig2.eduStatus is 1-based while the wheel is
 * 0-based, so onCreate subtracts one and the save path adds one back. selectedIndex follows the
 * wheel and initialIndex keeps the starting point. Comparing the two decides whether Save is
 * enabled, whether Save sends a request, and whether back asks for confirmation. The request's
 * reply arrives as a message on EduStatusHandler, which writes the value locally and closes the
 * screen.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.core.content.ContextCompat
import app.net.message.Record
import com.contrarywind.listener.OnItemSelectedListener
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.blankj.utilcode.util.ToastUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PopupHelper
import kotlinx.android.synthetic.main.activity_edit_edustatus.*
import java.lang.ref.WeakReference

class EditEduStatusActivity : BaseActivity() {

    private lateinit var handler: EduStatusHandler
    var selectedIndex = -1
    var initialIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_edustatus)

        val data = listOf(*resources.getStringArray(R.array.edu_status))
        val size = data.size
        // Example: an eduStatus of 3 gives index 2. An unset 0 gives -1, which initialIndex keeps
        // while selectedIndex is clamped to 0. Save therefore starts enabled, and saving would
        // store 1.
        selectedIndex = AppConfig2.eduStatus - 1
        initialIndex = selectedIndex
        if(selectedIndex < 0 || selectedIndex >= size){
            selectedIndex = 0
        }
        handler = EduStatusHandler(this)

        tv_edit_title.setText(R.string.string_id_edu)

        myToolbar.setLeftIconClickListener {
            onBackPressed()
        }
        myToolbar.setFunctionText(
            getString(R.string.string_id_save)
        ) {
            // Nothing is sent when the wheel is back on its starting item.
            if(selectedIndex != initialIndex){
                val key = Record.Index.Key()
                key.name = "edu_status"
                key.value = (selectedIndex + 1).toString()
                ApiRequests.instance.updateProfile(baseActivity, arrayOf(key), handler)
            }
        }
        updateSaveStatus()

        wheelview.apply {
            setCyclic(false)
            setTextSize(AppConfig.sizeSmall.toFloat())
            setDividerColor(ContextCompat.getColor(baseActivity, R.color.h5_black_trans30))
            setTextColorCenter(ContextCompat.getColor(baseActivity, R.color.h5_black))
            setTextColorOut(ContextCompat.getColor(baseActivity, R.color.h5_black_trans30))

            isSelected = false
            currentItem = selectedIndex

            adapter = ArrayWheelAdapter<String>(data)
            setOnItemSelectedListener(object:OnItemSelectedListener{
                override fun onItemSelected(index: Int) {
                    selectedIndex = index
                    updateSaveStatus()
                }
            })
        }
    }

    private fun updateSaveStatus(){
        myToolbar
            .setFunctionTextStatus(selectedIndex != initialIndex)
    }

    override fun onBackPressed() {
        if (selectedIndex == initialIndex) {
            super.onBackPressed()
        } else {
            PopupHelper.instance.showConfirm(
                baseActivity,
                getString(R.string.string_id_are_you_sure_quit_modification),
                getString(R.string.string_id_quit_modification),
                {
                    super.onBackPressed()
                },
                myToolbar
            )
        }
    }

    /**
     * Holds the activity weakly, so a reply that arrives after the screen is gone is dropped.
     * Handler() binds to the looper of the thread that constructs it, which here is the main
     * thread running onCreate.
     */
    class EduStatusHandler(activity: EditEduStatusActivity) : Handler(){

        private val activityRef: WeakReference<EditEduStatusActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if(activity != null){
                when(msg.what) {
                    1011 -> {
                        // On 1011 the 1-based value that was just sent is stored locally and
                        // RESULT_OK goes back to the caller. On 1012 the payload is shown as a
                        // toast, but only when it is a String.
                        AppConfig2.eduStatus = activity.selectedIndex + 1
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }
                    1012 -> {
                        if(msg.obj is String){
                            ToastUtils.showShort(msg.obj.toString())
                        }
                    }
                }
            }
        }
    }
}
