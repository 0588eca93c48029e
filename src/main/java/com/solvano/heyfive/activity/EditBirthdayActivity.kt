/*
 * Lets the user change a birthday stored as Unix seconds. onCreate reads the original value from
 * the intent and embeds a year-month-day wheel in flWheel, and each wheel change updates
 * selectedTimestamp and the toolbar save state. Save sends a date_of_birth key through
 * ApiRequests.updateProfile with BirthdayHandler as the reply target, and that handler either
 * finishes with an age result or shows a toast. Back presses and the toolbar left icon both go
 * through onBackPressed, which asks for confirmation only while the two timestamps differ.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.net.message.Record
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.view.MyToolbarWidget
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date

/**
 * EditBirthDayActivity
 */
class EditBirthdayActivity : BaseActivity() {

    /**
     * Both timestamps are Unix seconds in an Int; every edited-or-not check compares these two
     * fields, so equal values mean there is nothing to save.
     */
    private var originalTimestamp: Int = 0//从上个页面传过来的值
    private var selectedTimestamp: Int = 0//本页面判断修改后的值
    /**
     * Assigned at the end of initTimePicker, before show, so it is set by the time the finish-text
     * click reads it.
     */
    private lateinit var timePicker: TimePickerView
    /**
     * Reply target for updateProfile, created in onCreate before any save click can happen.
     */
    private lateinit var myHandler: BirthdayHandler
    /**
     * Field name sent to updateProfile when saving.
     */
    private val dateOfBirthKey = "date_of_birth"

    /**
     * Leaves at once when nothing changed; otherwise the user must accept a confirm popup anchored
     * on the toolbar.
     */
    override fun onBackPressed() {
        if (selectedTimestamp == originalTimestamp) {

            super.onBackPressed()
        } else {
            PopupHelper.instance.showConfirm(
                getCurrentActivity(),
                getString(R.string.string_id_are_you_sure_quit_modification),
                getString(R.string.string_id_quit_modification),
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Calls the base implementation explicitly, because calling onBackPressed
                        // here would reach this override and show the popup again.
                        super@EditBirthdayActivity.onBackPressed()
                    }
                }, findViewById(R.id.myToolbar)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_birthday)

        myHandler = BirthdayHandler(this)
        //获取上个页面传递过来的出生日期时间戳
        originalTimestamp = intent.getIntExtra(IntentKeys.dateOfBirthKey, 0)

        // Zero is the getIntExtra default, so a missing or zero birthday shows a wait toast and
        // finishes the activity.
        if (originalTimestamp == 0) {
            ToastUtils.showShort(R.string.please_wait_a_moment)
            finish()
        }
        // Starting out equal means the save text begins unedited and a back press leaves without
        // asking.
        selectedTimestamp = originalTimestamp

        //发送是否变更的消息给ToolbarWidget
        updateFunctionText()

        //返回按钮
        findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        //点击函数,修改出生年月
        findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionText(
            getString(R.string.string_id_save),
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // An unchanged date sends nothing; a changed date is sent as its seconds value
                    // in decimal text.
                    if (selectedTimestamp != originalTimestamp) {
                        val key = Record.Index.Key()
                        key.name = dateOfBirthKey
                        key.value = selectedTimestamp.toString()


                        ApiRequests.instance.updateProfile(
                            getCurrentActivity(),
                            arrayOf(key),
                            myHandler
                        )
                    }
                }
            }
        )
        initTimePicker()
    }

    /**
     * Builds the wheel inside flWheel, preset to the original date; the seconds are multiplied by
     * 1000 because Date takes milliseconds.
     */
    private fun initTimePicker() {
        //原始日期
        val originalDate = Calendar.getInstance()
        //时间戳为秒，转化为毫秒
        originalDate.time = Date(originalTimestamp * 1000L)

        //开始日期
        val startDate = Calendar.getInstance()
        // The indexed set calls Calendar.set(year, month, day) with a zero-based month, giving 1
        // January 1985; the end date below is 31 December 2000, since month 11 is December.
        startDate[1985, 0] = 1

        //结束日期
        val endDate = Calendar.getInstance()
        endDate[2000, 11] = 31

        // The builder requires BirthdayTimeSelectListener, but the date the activity keeps comes
        // from the change listener further down.
        val build = TimePickerBuilder(getCurrentActivity(), BirthdayTimeSelectListener).apply {
            setLayoutRes(
                R.layout.pickerview_custom_time,
                object : CustomListener {
                    override fun customLayout(v: View) {
                        val finishText: TextView = v.findViewById(R.id.tv_finish)
                        val cancelClose: ImageView = v.findViewById(R.id.iv_cancel)

                        finishText.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                timePicker.returnData()
                            }
                        })
                        cancelClose.setOnClickListener(BirthdayCancelClickListener)
                    }
                })
            //年月日
            setType(
                booleanArrayOf(true, true, true, false, false, false)
            )
            //标签全部为空
            setLabel(
                "", "", "", "",
                "", ""
            )
            setDividerColor(
                ContextCompat.getColor(getCurrentActivity(), R.color.h5_black_trans30)
            )
            setContentTextSize(AppConfig.sizeSmall.toInt())
            //原始日期
            setDate(originalDate)
            //开始日期&结束日期设置
            setRangDate(startDate, endDate)
            //滑动选择区域
            setDecorView(findViewById<FrameLayout>(R.id.flWheel))
            // Colour 0 is fully transparent, and touches outside do not dismiss the wheel.
            setOutSideColor(0)
            setOutSideCancelable(false)
            setTimeSelectChangeListener(
                //选定日期转化为Unix时间戳
                object : OnTimeSelectChangeListener {
                    override fun onTimeSelectChanged(date: Date) {
                        // Runs on every wheel change, so the save state always follows the current
                        // wheel date; for example, 1 January 1990 UTC becomes 631152000.
                        selectedTimestamp = date.toTimestamp()
                        updateFunctionText()
                    }
                }
            )
        }

        timePicker = build.build()
        // The back key does not dismiss the embedded picker.
        timePicker.setKeyBackCancelable(false)
        timePicker.show()
    }

    /**
     * 修改发信息给自定义Toolbar
     */
    private fun updateFunctionText() {
        // Uses the same comparison as onBackPressed and the save click, so all three agree on
        // whether there is an edit.
        val isEdited = selectedTimestamp != originalTimestamp
        findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionTextStatus(isEdited)
    }

    /**
     * Utility function to convert Date to Unix timestamp
     */
    private fun Date.toTimestamp(): Int {
        // Integer division drops the milliseconds, and seconds values up to 2^31 - 1 (early 2038)
        // fit in the Int.
        return (time / 1000).toInt()
    }

    /**
     * Handler
     */
    class BirthdayHandler(activity: EditBirthdayActivity) : Handler() {
        /**
         * The weak reference lets a finished activity be collected while a reply is still queued;
         * handleMessage then returns without doing anything.
         */
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get() ?: return

            when (msg.what) {
                // On what 1011, the activity returns RESULT_OK with a whole-year age under
                // IntentKeys.ageKey, clears AppConfig2.isBirthdayEditable and finishes.
                1011 -> {
                    val data = Intent()
                    //转化为年龄
                    val age =
                        (System.currentTimeMillis() / 1000).toInt() - activity.selectedTimestamp
                    //转化为年
                    val age2 = age / 3600 / 24 / 365
                    // The age is elapsed seconds divided by 3600, 24 and 365 using integer
                    // division, with leap days ignored; 946080000 seconds gives exactly 30.
                    data.putExtra(IntentKeys.ageKey, age2)
                    AppConfig2.isBirthdayEditable = false
                    activity.setResult(Activity.RESULT_OK, data)
                    activity.finish()
                }
                // On what 1012, a String payload is shown as a toast and the activity stays open.
                1012 -> {
                    if (msg.obj is String) {
                        ToastUtils.showShort(msg.obj.toString())
                    }
                }
            }
        }
    }
}
