/*
 * Shows a non-cyclic wheel of the options in R.array.figure_list and preselects the one matching
 * the stored AppConfig2.figure value. Each wheel change is written into the host
 * EditExtraInfoActivity's infoValues map under "figure" as a 1-based string. It is removed again
 * when it equals the stored value, and updateSaveStatus is then called so the activity can react.
 * The host must be EditExtraInfoActivity, because every access casts to it and would throw
 * otherwise. The "current/total" step label is shown only when isEdit is false and there is more
 * than one fragment.
 */
package com.solvano.heyfive.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.EditExtraInfoActivity
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import java.util.Arrays

@SuppressLint("ValidFragment")
class EditFigureFragment(curIndex: Int) : BaseFragment() {
    /**
     * curIndex: 当前步骤序号，用于显示进度
     */
    private var currentStep = curIndex

    /**
     * AppConfig2.figure is 1-based, so a stored 4 maps to wheel index 3, and a stored 0 gives
     * -1.
     */
    @SuppressLint("SetTextI18n")
    val lastIndex = (AppConfig2.figure - 1)
    /**
     * Wheel position, 0-based; stays -1 when the stored value is out of range and no default is
     * applied below.
     */
    var selectedIndex = -1

    private var itemCount = -1
    private var firstTime = true
    private var totalSteps = 1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_wheel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView?.findViewById<TextView>(R.id.tvCardTitle)?.setText(R.string.string_id_figure)

        // Holds the activity's isEdit flag; when true, the step label is blank and no default is
        // chosen.
        firstTime = (activity as EditExtraInfoActivity).isEdit
        totalSteps =(activity as EditExtraInfoActivity).fragmentCount
        if (firstTime || totalSteps == 1) {
            rootView?.findViewById<TextView>(R.id.tvStep)?.setText("")
        } else {
            rootView?.findViewById<TextView>(R.id.tvStep)?.setText("${currentStep}/${totalSteps}")
        }

        rootView?.findViewById<WheelView>(R.id.wheelview)?.setCyclic(false)
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setTextSize(AppConfig.sizeSmall)

        rootView?.findViewById<WheelView>(R.id.wheelview)?.setDividerColor(ContextCompat.getColor(fragmentContext, R.color.h5_black_trans30))
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setTextColorCenter(ContextCompat.getColor(fragmentContext, R.color.h5_black))
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setTextColorOut(ContextCompat.getColor(fragmentContext, R.color.h5_black_trans30))//大值黑色，小值 透明30%

        rootView?.findViewById<WheelView>(R.id.wheelview)?.setSelected(false)

        val list = Arrays.asList(*resources.getStringArray(R.array.figure_list))
        itemCount = list.size
        // With a 6-item list, a lastIndex of 5 is accepted, while 6 or -1 (nothing stored) leaves
        // selectedIndex at -1.
        if (lastIndex in 0..itemCount - 1) {
            selectedIndex = lastIndex
        }
        // The default index 3 is stored as "4", but only on step 1; on later steps the wheel just
        // shows it, and nothing is recorded until the user scrolls.
        if (!firstTime && selectedIndex == -1) {
            //没选过，给一个默认值
            selectedIndex = 3
            //第一步时先写入默认值
            if (currentStep == 1) {
                (activity as EditExtraInfoActivity).infoValues.put("figure", (selectedIndex + 1).toString())
                (activity as EditExtraInfoActivity).updateSaveStatus()
            }
        }
        // When isEdit is true and the stored value is out of range, -1 is passed here.
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setCurrentItem(selectedIndex) //初始化时显示的数据
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setAdapter(ArrayWheelAdapter(list))
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Example: a stored figure of 4 gives lastIndex 3; scrolling to index 2 puts "3",
                // and scrolling back to 3 removes the key, so only real changes are submitted.
                selectedIndex = index
                //与原值相同则不提交
                if (selectedIndex != lastIndex) {
                    (activity as EditExtraInfoActivity).infoValues.put("figure", (selectedIndex + 1).toString())
                } else {
                    (activity as EditExtraInfoActivity).infoValues.remove("figure")
                }
                (activity as EditExtraInfoActivity).updateSaveStatus()
            }
        })
    }
}
