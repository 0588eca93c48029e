/*
 * Runs the education step of registration: a non-cyclic wheel lists the entries of
 * R.array.edu_status and stores the chosen position plus one in
 * RegisterActivity.registerParams.eduStatus. A default item is preselected and stored straight
 * away, so the value is set even if the user never scrolls. The next button reports the stored
 * value and pushes SelectCareerFragment.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.RegisterActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.util.MarkReporter
import org.json.JSONObject

/**
 * 注册流程：选择学历，选中项写入注册参数后进入 SelectCareerFragment。
 */
class SelectEduStatusFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_single_select, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView?.findViewById<TextView>(R.id.tvCardTitle)?.setText(R.string.string_id_edu)
        // The step counter is fixed text for this page.
        rootView?.findViewById<TextView>(R.id.tvStep)?.setText("7/8")

        rootView?.findViewById<WheelView>(R.id.wheelview)?.setCyclic(false)
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setTextSize(AppConfig.sizeSmall)
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setDividerColor(ContextCompat.getColor(fragmentContext, R.color.h5_black_trans30))
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setTextColorCenter(ContextCompat.getColor(fragmentContext, R.color.h5_black))
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setTextColorOut(ContextCompat.getColor(fragmentContext, R.color.h5_black_trans30))
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setSelected(false)

        val edu = resources.getStringArray(R.array.edu_status)
        val eduList = edu.toList()

        rootView?.findViewById<WheelView>(R.id.wheelview)?.setAdapter(ArrayWheelAdapter(eduList))
        // Wheel positions are 0-based; index 0 is stored as eduStatus 1.
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setOnItemSelectedListener { index ->
            RegisterActivity.registerParams.eduStatus = index.plus(1).toInt()
        }
        // Preselects the third entry as the default.
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setCurrentItem(2)
        // Stored directly so that an untouched wheel still submits the default: position 2 gives
        // eduStatus 3.
        RegisterActivity.registerParams.eduStatus = rootView?.findViewById<WheelView>(R.id.wheelview)!!.getCurrentItem().plus(1).toInt()

        // The value reported is whatever the listener or the default last wrote into
        // registerParams.
        rootView?.findViewById<Button>(R.id.btNext)?.setOnClickListener {
            val data = JSONObject()
            data.put("select", RegisterActivity.registerParams.eduStatus)
            MarkReporter.instance.report(ActionCodes.codeEleven, 23, data.toString())
            (activity as RegisterActivity).addPage(SelectCareerFragment())
        }
    }
}
