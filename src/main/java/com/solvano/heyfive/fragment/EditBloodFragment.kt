/*
 * Lets the user pick a blood type on a wheel filled from the blood_list string array, as one step
 * of the EditExtraInfoActivity flow. The wheel starts on the stored AppConfig2.bloodType when that
 * value is in range. If no valid value is stored and a new profile is being filled in, it starts
 * on index 2 instead. Each wheel pick is put into the activity's infoValues under "blood_type" as
 * a 1-based string, or removed when it equals the stored value, and then updateSaveStatus is
 * called.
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

/**
 * A simple [Fragment] subclass.
 */
@SuppressLint("ValidFragment")
class EditBloodFragment(curIndex: Int) : BaseFragment() {

    /**
     * The stored blood type is 1-based and wheel positions are 0-based, so a stored 3 maps to
     * index 2 and a stored 0 gives -1, which matches no wheel position.
     */
    val lastIndex: Int = AppConfig2.bloodType - 1
    private var stepIndex = 1
    private var isEditing = true

    /**
     * Holds -1 until a valid stored value or the default is chosen.
     */
    var selectedIndex = -1
    private var totalSteps = 1
    private var optionCount = -1 //num of options

    /**
     * The constructor argument is this fragment's position in the step sequence; it feeds the step
     * label and decides whether the default is saved.
     */
    init {
        stepIndex = curIndex
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_wheel, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView?.findViewById<TextView>(R.id.tvCardTitle)?.setText(R.string.string_id_blood)
        isEditing = (activity as EditExtraInfoActivity).isEdit
        totalSteps = (activity as EditExtraInfoActivity).fragmentCount
        // The counter, e.g. "2/4" for step 2 of 4, shows only when creating a new profile over
        // several steps.
        if (isEditing || totalSteps == 1) {
            rootView?.findViewById<TextView>(R.id.tvStep)?.setText("")
        } else {
            rootView?.findViewById<TextView>(R.id.tvStep)?.setText(stepIndex.toString() + "/" + totalSteps.toString())
        }

        rootView?.findViewById<WheelView>(R.id.wheelview)?.setCyclic(false)
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setTextSize(AppConfig.sizeSmall)
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setDividerColor(
            ContextCompat.getColor(
                fragmentContext,
                R.color.h5_black_trans30
            )
        )
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setTextColorCenter(
            ContextCompat.getColor(
                fragmentContext,
                R.color.h5_black
            )
        )
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setTextColorOut(
            ContextCompat.getColor(
                fragmentContext,
                R.color.h5_black_trans30
            )
        )
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setSelected(false)

        val optionsArray = resources.getStringArray(R.array.blood_list)

        val optionList = optionsArray.toList()
        optionCount = optionList.size

        // Uses the stored value only if it is a valid index: with five options, lastIndex 4 is
        // kept, but 5 or -1 leaves selectedIndex at -1.
        if (optionCount - 1 >= lastIndex && lastIndex >= 0) {
            selectedIndex = lastIndex
        }

        //if editing new, select the default
        if (!isEditing && selectedIndex == -1) {
            // Index 2 is preselected, and it is saved as "3" only on the first step, so the
            // activity holds a value before the wheel is touched.
            selectedIndex = 2
            if (stepIndex == 1) {
                (activity as EditExtraInfoActivity).infoValues
                    .put("blood_type", (selectedIndex + 1).toString())
                (activity as EditExtraInfoActivity).updateSaveStatus()
            }
        }

        rootView?.findViewById<WheelView>(R.id.wheelview)?.setCurrentItem(selectedIndex)
        rootView?.findViewById<WheelView>(R.id.wheelview)?.setAdapter(ArrayWheelAdapter(optionList))
        rootView?.findViewById<WheelView>(R.id.wheelview)
            ?.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) {

                    selectedIndex = index

                    // Returning to the stored index removes the key, so infoValues keeps only
                    // changed values; with nothing stored lastIndex is -1 and every pick is put.
                    if (selectedIndex != lastIndex) {
                        (activity as EditExtraInfoActivity).infoValues
                            .put("blood_type", (selectedIndex + 1).toString())
                    } else {
                        (activity as EditExtraInfoActivity).infoValues.remove("blood_type")
                    }
                    (activity as EditExtraInfoActivity).updateSaveStatus()

                }
            })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
