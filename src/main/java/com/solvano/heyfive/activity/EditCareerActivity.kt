/*
 * Lets the user pick an industry and a career from a two-level wheel embedded in flWheel, starting
 * from the one-based indices kept in AppConfig2. onCreate converts those indices to zero-based
 * positions, loads the name lists and shows the picker; each wheel change stores the new pair and
 * refreshes the toolbar save text. Saving sends both positions, converted back to one-based,
 * through ApiRequests.updateProfile. On success CareerHandler writes them into AppConfig2 and
 * finishes; on failure it shows a toast. onBackPressed asks for confirmation only while
 * hasSelectionChanged is true.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.net.message.Record
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.view.MyToolbarWidget
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Edit Career职业修改页面
 */
class EditCareerActivity : BaseActivity() {
    /**
     * This is the toolbar's function_text view, and updateFunctionText attaches the save click to
     * it, so it must be assigned before that first call.
     */
    lateinit var functionText: TextView
    /**
     * industryNames[i] labels an entry in the first wheel, and careerLists[i] holds the career
     * names the second wheel shows for that industry.
     */
    private val industryNames = ArrayList<String>()
    private val careerLists = ArrayList<List<String>>()
    /**
     * Zero-based picker positions; -1 means no valid selection, which hasSelectionChanged treats
     * as unchanged.
     */
    private var selectedIndustryIndex = -1 //默认选择Index是-1
    private var selectedCareerIndex = -1 //默认选择Index是-1
    /**
     * The starting positions are the AppConfig2 values minus one, so a stored 0 becomes -1 and a
     * stored 3 becomes 2.
     */
    private var initialIndustryIndex = -1 //设置行业Index是-1
    private var initialCareerIndex = -1 //设置职业Index是-1
    private lateinit var myHandler: CareerHandler


    /***
     * 有更改时弹出确认框，没有更改的话直接返回到上一层
     */
    override fun onBackPressed() {
        if (!hasSelectionChanged()) {
            super.onBackPressed()
        } else {
            PopupHelper.instance.showConfirm(
                getCurrentActivity(),
                getString(R.string.string_id_are_you_sure_quit_modification),
                getString(R.string.string_id_quit_modification), object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Calls the base implementation directly so the confirm popup is not shown
                        // a second time.
                        super@EditCareerActivity.onBackPressed()
                    }
                }, findViewById(R.id.myToolbar)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_career)

        initialIndustryIndex = AppConfig2.industryIndex - 1
        initialCareerIndex = AppConfig2.careerIndex - 1

        selectedIndustryIndex = initialIndustryIndex
        selectedCareerIndex = initialCareerIndex

        myHandler = CareerHandler(this)

        findViewById<TextView>(R.id.tv_edit_title).setText(R.string.string_id_career)
        //设定点击函数
        findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        functionText = findViewById<MyToolbarWidget>(R.id.myToolbar).findViewById(R.id.function_text)

        // Order matters here: the initial positions and functionText must be set before this call,
        // and the lists must be loaded before showPicker passes them to the wheel and checks
        // positions against them.
        updateFunctionText()//发送信息给自定义的Toolbar
        loadPickerData()
        showPicker()
    }

    private fun updateFunctionText() {
        if (hasSelectionChanged()) {
            findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionTextStatus(true)

            // Registered again on every changed wheel move; the listener reads the positions when
            // it is clicked, so it always sends the latest pair.
            functionText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val key3 = Record.Index.Key().apply {
                        name = "industry"
                        // Converted back to the one-based form AppConfig2 uses; for example,
                        // positions 2 and 6 send industry "3" and career "7".
                        value = (getSelectedIndustryIndex() + 1).toString()
                    }
                    val key4 = Record.Index.Key().apply {
                        name = "career"
                        value = (getSelectedCareerIndex() + 1).toString()

                    }
                    // 将键数组传给 updateProfile 函数
                    ApiRequests.instance.updateProfile(
                        getCurrentActivity(),
                        arrayOf(key3, key4),
                        myHandler
                    )
                }
            }
            )
        } else {
            findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionTextStatus(false)
        }
    }

    //获取Industry/JobList
    private fun loadPickerData() {
        industryNames.addAll(PhoneUtils.getStates(getCurrentActivity()))
        careerLists.addAll(PhoneUtils.getCareers(getCurrentActivity()))
    }

    /**
     * 返回选择是否已修改
     */
    private fun hasSelectionChanged(): Boolean {
        // Both positions must be valid and at least one must differ; starting from (2, 4), a move
        // to (2, 6) counts as changed, but (2, 4) or (-1, 4) do not.
        return selectedIndustryIndex >= 0 && selectedCareerIndex >= 0 &&
                (selectedIndustryIndex != initialIndustryIndex || selectedCareerIndex != initialCareerIndex)
    }

    private fun showPicker() {
        val optionsPickerView =
            OptionsPickerBuilder(getCurrentActivity(), object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int, options2: Int, options3: Int,
                    v: View
                ) {
                    // 返回的分别是三个级别的选中位置
                    setSelectedIndustryIndex(options1)
                    // options3 is ignored because only two levels are loaded.
                    setSelectedCareerIndex(options2)
                }
            }).apply {
            setLayoutRes(R.layout.pickerview_custom_options, CareerOptionsLayoutListener())
            setDividerColor(ContextCompat.getColor(getCurrentActivity(), R.color.h5_black_trans30))
            setTextColorCenter(ContextCompat.getColor(getCurrentActivity(), R.color.h5_black))
            setTextColorOut(ContextCompat.getColor(getCurrentActivity(), R.color.h5_black_trans30))
            setContentTextSize(25)
            setDecorView(findViewById<FrameLayout>(R.id.flWheel))
            isRestoreItem(true)
            isCenterLabel(false)
            setOutSideColor(0)
            setOutSideCancelable(false)
            setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                //从滚轮选择结束后选择option
                override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {
                    setSelectedIndustryIndex(options1)
                    setSelectedCareerIndex(options2)
                    updateFunctionText()
                }
            })

        }.build<String>()
        // 设置数据
        optionsPickerView.setPicker(industryNames, careerLists)
        // The back key does not dismiss the embedded wheel.
        optionsPickerView.setKeyBackCancelable(false)

        // 设置初始选中位置
        if (selectedIndustryIndex >= 0 && selectedIndustryIndex < industryNames.size) {
            // Preselects only when both positions fall inside the loaded lists; otherwise, as when
            // a stored 0 gives -1, the wheel opens at its default position.
            if (selectedCareerIndex >= 0 && selectedCareerIndex < careerLists[selectedIndustryIndex].size) {
                optionsPickerView.setSelectOptions(selectedIndustryIndex, selectedCareerIndex)
            }
        }
        optionsPickerView.show()
    }

    // 公共函数，允许从其他类访问
    fun getSelectedCareerIndex(): Int {
        return selectedCareerIndex
    }

    fun getSelectedIndustryIndex(): Int {
        return selectedIndustryIndex
    }

    // 公共函数，允许从其他类修改
    fun setSelectedCareerIndex(index: Int) {
        selectedCareerIndex = index
    }

    // 公共函数，允许从其他类修改
    fun setSelectedIndustryIndex(index: Int) {
        selectedIndustryIndex = index
    }

    /**
     * Holds the activity weakly so a queued reply does not keep a finished activity alive;
     * messages that arrive after collection are dropped.
     */
    class CareerHandler(activity: EditCareerActivity) : Handler() {
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get() ?: return

            when (msg.what) {
                1011 -> {
                    // Stores the saved pair in one-based form, so the next onCreate starts from it
                    // and finds no change.
                    AppConfig2.industryIndex = activity.getSelectedIndustryIndex() + 1
                    AppConfig2.careerIndex = activity.getSelectedCareerIndex() + 1
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
                1012 -> {
                    // Only String payloads are shown, and the activity stays open.
                    if (msg.obj is String) {
                        ToastUtils.showShort(msg.obj.toString())
                    }
                }
            }
        }
    }
}
