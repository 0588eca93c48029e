/*
 * Asks the drinking question with three answer buttons, as one step of the EditExtraInfoActivity
 * flow. The button for the stored AppConfig2.drinking starts highlighted, and the labels come from
 * AppConfig.drinkingOptions. A click highlights the chosen button, greys the other two and calls
 * saveDrinking. saveDrinking puts the 1-based answer into the activity's infoValues under
 * "drinking" only when it differs from the stored value, removes the key otherwise, and then calls
 * updateSaveStatus. Nothing is written to infoValues until a button is clicked.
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
 * A simple [Fragment] subclass.
 */
@SuppressLint("ValidFragment")
class EditDrinkingFragment constructor(curIndex: Int) : BaseFragment() {


    /**
     * 1-based position of this step in the activity's sequence, set from the constructor argument
     * and shown in the step label.
     */
    private var stepIndex = 1
    private var isEditing = true

    /**
     * 0-based index of the highlighted answer; it equals AppConfig2.drinking - 1 until a button is
     * clicked.
     */
    private var selectedIndex = 0
    private var totalSteps = 1

    init {
        stepIndex = curIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    /**
     * Compares the 1-based answer with the stored value. With 2 stored, clicking the second button
     * (index 1) gives 2, so the key is removed and no change is recorded, while clicking the first
     * puts "1". updateSaveStatus runs in both cases, so the activity always sees the current set
     * of changes.
     */
    private fun saveDrinking() {
        if (selectedIndex + 1 != AppConfig2.drinking) {
            (activity as EditExtraInfoActivity).infoValues
                .put("drinking", (selectedIndex + 1).toString())
        } else {
            (activity as EditExtraInfoActivity).infoValues
                .remove("drinking")
        }
        (activity as EditExtraInfoActivity).updateSaveStatus()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_edit_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A stored drinking value of 0 yields -1, which matches no button, so all three start
        // grey.
        selectedIndex = AppConfig2.drinking - 1

        isEditing = (activity as EditExtraInfoActivity).isEdit
        totalSteps = (activity as EditExtraInfoActivity).fragmentCount

        // The counter, e.g. "3/5", is blank while editing or when the flow has only one step.
        if (isEditing || totalSteps == 1) {
            rootView?.findViewById<TextView>(R.id.tvStep)?.setText("")
        } else {
            rootView?.findViewById<TextView>(R.id.tvStep)?.setText(stepIndex.toString() + "/" + totalSteps.toString())
        }

        rootView?.findViewById<TextView>(R.id.tvCardTitle)?.setText("喝酒吗？")


        // The loop below reads entries 0 to 2, so this list needs at least three labels.
        val buttonList = AppConfig.drinkingOptions

        // Buttons are looked up once and shared by all three listeners; an entry may be null, and
        // the ?. calls then skip it.
        val buttonViews = arrayOf<Button?>(
            rootView?.findViewById<Button>(R.id.btAnswer1),
            rootView?.findViewById<Button>(R.id.btAnswer2),
            rootView?.findViewById<Button>(R.id.btAnswer3)
        )

        // First paint: the selected answer is orange with white text and the rest are grey with
        // black text; the same rule is reapplied on every click.
        for (i in 0..2) {
            if (selectedIndex == i) {
                buttonViews[i]?.setBackgroundResource(R.drawable.middle_round_rect_orange)
                buttonViews[i]?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.white))
            } else {
                buttonViews[i]?.setBackgroundResource(R.drawable.middle_round_rect_grey)
                buttonViews[i]?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_black))
            }
            buttonViews[i]?.text = buttonList.get(i)
        }
        // The three listeners differ only in the index they set. Each one repaints every button in
        // buttonViews so exactly one stays highlighted, and only then saves, so infoValues matches
        // what is shown.
        rootView?.findViewById<Button>(R.id.btAnswer1)?.setOnClickListener {
            selectedIndex = 0
            for (i in buttonViews.indices) {
                if (selectedIndex == i) {
                    buttonViews[i]?.setBackgroundResource(R.drawable.middle_round_rect_orange)
                    buttonViews[i]?.setTextColor(
                        ContextCompat.getColor(
                            fragmentContext,
                            R.color.white
                        )
                    )
                } else {
                    buttonViews[i]?.setBackgroundResource(R.drawable.middle_round_rect_grey)
                    buttonViews[i]?.setTextColor(
                        ContextCompat.getColor(
                            fragmentContext,
                            R.color.h5_black
                        )
                    )
                }

            }
            saveDrinking()
        }

        // Same as the first listener, but it selects index 1.
        rootView?.findViewById<Button>(R.id.btAnswer2)?.setOnClickListener {
            selectedIndex = 1
            for (i in buttonViews.indices) {
                if (selectedIndex == i) {
                    buttonViews[i]?.setBackgroundResource(R.drawable.middle_round_rect_orange)
                    buttonViews[i]?.setTextColor(
                        ContextCompat.getColor(
                            fragmentContext,
                            R.color.white
                        )
                    )
                } else {
                    buttonViews[i]?.setBackgroundResource(R.drawable.middle_round_rect_grey)
                    buttonViews[i]?.setTextColor(
                        ContextCompat.getColor(
                            fragmentContext,
                            R.color.h5_black
                        )
                    )
                }

            }
            saveDrinking()

        }

        // Same as the first listener, but it selects index 2, the last button.
        rootView?.findViewById<Button>(R.id.btAnswer3)?.setOnClickListener {
            selectedIndex = 2
            for (i in buttonViews.indices) {
                if (selectedIndex == i) {
                    buttonViews[i]?.setBackgroundResource(R.drawable.middle_round_rect_orange)
                    buttonViews[i]?.setTextColor(
                        ContextCompat.getColor(
                            fragmentContext,
                            R.color.white
                        )
                    )
                } else {
                    buttonViews[i]?.setBackgroundResource(R.drawable.middle_round_rect_grey)
                    buttonViews[i]?.setTextColor(
                        ContextCompat.getColor(
                            fragmentContext,
                            R.color.h5_black
                        )
                    )
                }

            }
            saveDrinking()

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
