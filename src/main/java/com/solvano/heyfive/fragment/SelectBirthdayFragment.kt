/*
 * Registration page that shows an embedded year-month-day wheel and keeps
 * RegisterActivity.registerParams.birthday in Unix seconds as the wheel moves. The picker is built
 * once the view exists, with a default date inside a fixed range. That default is written to the
 * birthday first, so Next has a value even if the wheel never moves. Next reports the stored
 * birthday and then adds the location page.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.view.TimePickerView
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.RegisterActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.util.MarkReporter
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/** 选择生日的界面。 */
class SelectBirthdayFragment : BaseFragment() {
    /**
     * Assigned in setupPicker, before the finish button that reads it can be clicked.
     */
    private lateinit var pickerView: TimePickerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_birthday, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPicker()
        val btNext = getRootView()?.findViewById<Button>(R.id.btNext)
        if (btNext != null) {
            btNext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val jsonObject = JSONObject()
                    // The reported value is the stored birthday in seconds, under the key
                    // "select".
                    jsonObject.put("select", RegisterActivity.registerParams.birthday)
                    MarkReporter.StatsReporterHolder.getInstance().reportPageEvent(ActionCodes.codeNine,
                            21, jsonObject.toString())
                    (activity as RegisterActivity).addPage(SelectLocationFragment())
                }

            })
        }
    }

    private fun setupPicker() {

        // Calendar months are zero-based, so 0 and 11 are the first and last months. Only year,
        // month and day are set, so each date keeps the current time of day.
        val dateBeforeOne = Calendar.getInstance()
        dateBeforeOne.set(1995, 0, 1)
        val dateTwo = Calendar.getInstance()
        dateTwo.set(1985, 0, 1)
        val dateAfterThree = Calendar.getInstance()
        dateAfterThree.set(2000, 11, 31)

        RegisterActivity.registerParams.birthday = toUnixSeconds(dateBeforeOne.time)
        // The select callback drops whatever it receives, including what returnData delivers from
        // the finish button; the birthday is tracked only by the change listener below.
        val pickerBuilder = TimePickerBuilder(activity, NoOpTimeSelectListener)
        pickerBuilder.setLayoutRes(R.layout.pickerview_custom_time,  object : CustomListener{
            override fun customLayout(view: View) {
                val tvFinish = view.findViewById<View>(R.id.tv_finish) as TextView
                val ivCancel = view.findViewById<View>(R.id.iv_cancel) as ImageView
                tvFinish.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        pickerView.returnData()
                    }
                })
                // Cancel does nothing, and with outside and back-key cancel both turned off, the
                // wheel stays open.
                ivCancel.setOnClickListener(NoOpClickListener)
            }
        })
        // Shows only the year, month and day wheels, with empty unit labels, inside the page's
        // flWheel container. The outside color 0 is fully transparent.
        pickerBuilder.setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .setDividerColor(ContextCompat.getColor(getFragmentContext(), R.color.h5_black_trans30))
            .setContentTextSize(AppConfig.sizeSmall.toInt())
            .setDate(dateBeforeOne)
            .setRangDate(dateTwo, dateAfterThree)
            .setDecorView(getRootView()?.findViewById<FrameLayout>(R.id.flWheel))
            .setOutSideColor(0)
            .setOutSideCancelable(false)
            .setTimeSelectChangeListener(object : OnTimeSelectChangeListener{
                // Each wheel change overwrites the birthday, so Next submits the last scrolled
                // date.
                override fun onTimeSelectChanged(date: Date) {
                    RegisterActivity.registerParams.birthday = toUnixSeconds(date)
                }

            })
        // Shown right away, since the wheel is part of the page rather than a popup.
        pickerView = pickerBuilder.build()
        pickerView.setKeyBackCancelable(false)
        pickerView.show()
    }

    /**
     * 日期转换为 UnixTime 秒数
     */
    private fun toUnixSeconds(date: Date): Int {
        // Dividing milliseconds by 1000 truncates, so 1,999 ms becomes 1 s, and the Long is then
        // narrowed to Int.
        return (date.time / 1000).toInt()
    }
}
