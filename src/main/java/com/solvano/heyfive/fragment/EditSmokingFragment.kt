/*
 * Shows one question card with three answer buttons for the smoking field and records the chosen
 * answer in the hosting EditExtraInfoActivity. When the view is created, the stored
 * AppConfig2.smoking value (1-based) becomes a 0-based selection, the buttons take their labels
 * from AppConfig.smokingOptions, and the selected button is painted orange while the rest are
 * grey. Each button click sets the selection, repaints all three buttons and calls commitAnswer.
 * commitAnswer writes or removes the "smoking" entry in the activity's infoValues and then asks
 * the activity to refresh its save state. The host activity is cast to EditExtraInfoActivity both
 * in onViewCreated and in commitAnswer.
 */
package com.solvano.heyfive.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.EditExtraInfoActivity
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2

/**
 * Suppresses the lint check for fragments whose only constructor takes arguments, as this class
 * has no no-argument constructor.
 */
@SuppressLint("ValidFragment")
class EditSmokingFragment : BaseFragment {
    private var isEditing:Boolean = false
    /**
     * Step number shown before the slash in the step label, such as 2 in "2/5".
     */
    private var stepIndex:Int = 0
    private var totalSteps:Int = 0
    /**
     * Index of the highlighted answer, from 0 to 2, so it lines up with the buttons array and the
     * options list.
     */
    private var selectedIndex: Int = 0

    /**
     * Only curIndex lasts, because onViewCreated overwrites isEditing and totalSteps with the
     * activity's values.
     */
    constructor(curIndex:Int) : super() {
        this.stepIndex = curIndex
        this.isEditing = true//是否是编辑
        this.totalSteps = 1//总步骤
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored value is 1-based, so a stored 2 selects the second button, while a stored 0
        // gives -1 and leaves every button grey.
        val smoking = AppConfig2.smoking - 1
        selectedIndex = smoking
        isEditing = (activity as EditExtraInfoActivity).isEdit//是否是编辑
        totalSteps = (activity as EditExtraInfoActivity).fragmentCount//总步骤

        // The label is cleared when editing or when there is a single step, and otherwise reads,
        // for example, "3/4" for stepIndex 3 of 4 steps.
        if(isEditing || totalSteps ==1)
            rootView?.findViewById<TextView>(R.id.tvStep)?.setText("")
        else
            rootView?.findViewById<TextView>(R.id.tvStep)?.setText("${stepIndex}/${totalSteps}")

        rootView?.findViewById<TextView>(R.id.tvCardTitle)?.setText("抽烟吗？")

        //填写卡片内容
        val sList = AppConfig.smokingOptions
        // Buttons are kept in answer order so that array position i matches both selectedIndex and
        // sList[i]. sList needs at least three entries for the loop below.
        val buttons =
            arrayOf<Button?>(rootView?.findViewById(R.id.btAnswer1),rootView?.findViewById(R.id.btAnswer2),rootView?.findViewById(R.id.btAnswer3))
        for (i in 0..2) {
            var button = buttons[i]
            if (selectedIndex == i) {
                button?.setBackgroundResource(R.drawable.middle_round_rect_orange)
                button?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.white))
            } else {
                button?.setBackgroundResource(R.drawable.middle_round_rect_grey)
                button?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_black))
            }
            button?.setText(sList[i])
        }
        //填写卡片内容完毕

        rootView?.findViewById<Button>(R.id.btAnswer1)?.setOnClickListener(object : View.OnClickListener{
            // The three listeners differ only in the index they select; each repaints every button
            // so that exactly one stays orange before the answer is committed.
            override fun onClick(view: View?) {
                // 设置选中的索引
                selectedIndex = 0
                // 更新选中的标签
                for (i in buttons.indices) {
                    var button = buttons[i]
                    if (selectedIndex == i) {
                        button?.setBackgroundResource(R.drawable.middle_round_rect_orange)
                        button?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.white))
                    } else {
                        button?.setBackgroundResource(R.drawable.middle_round_rect_grey)
                        button?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_black))
                    }
                }
                //提交答案
                commitAnswer()
            }

        })
        rootView?.findViewById<Button>(R.id.btAnswer2)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // 设置选中的索引
                selectedIndex = 1
                // 更新选中的标签
                for (i in buttons.indices) {
                    var button = buttons[i]
                    if (selectedIndex == i) {
                        button?.setBackgroundResource(R.drawable.middle_round_rect_orange)
                        button?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.white))
                    } else {
                        button?.setBackgroundResource(R.drawable.middle_round_rect_grey)
                        button?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_black))
                    }
                }
                //提交答案
                commitAnswer()
            }

        })
        rootView?.findViewById<Button>(R.id.btAnswer3)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // 设置选中的索引
                selectedIndex = 2
                // 更新选中的标签
                for (i in buttons.indices) {
                    var button = buttons[i]
                    if (selectedIndex == i) {
                        button?.setBackgroundResource(R.drawable.middle_round_rect_orange)
                        button?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.white))
                    } else {
                        button?.setBackgroundResource(R.drawable.middle_round_rect_grey)
                        button?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_black))
                    }
                }
                //提交答案
                commitAnswer()
            }

        })
    }


    /**
     * The answer is stored 1-based as a string, so choosing the third button writes "3".
     * updateSaveStatus runs after either branch, so the activity always sees the current
     * infoValues.
     */
    private fun commitAnswer(){
        // an answer equal to the stored value is dropped from the pending changes
        if(selectedIndex+1!=AppConfig2.smoking){
            (activity as EditExtraInfoActivity).infoValues.put("smoking",(selectedIndex+1).toString())
        }else{
            (activity as EditExtraInfoActivity).infoValues.remove("smoking")
        }
        (activity as EditExtraInfoActivity).updateSaveStatus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
