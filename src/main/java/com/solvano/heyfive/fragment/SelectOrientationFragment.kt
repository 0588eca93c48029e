/*
 * A registration step that shows three image cards with labels, sizes them as squares that fit
 * three across the screen, and keeps at most one of them highlighted. Tapping a card gives it the
 * selected icon and red label, restores the card chosen before, stores the index in selectedIndex
 * and refreshes the Next button. Next is enabled only while selectedIndex points into viewArray,
 * and in that case the choice is also written to RegisterActivity.registerParams. Pressing Next
 * reports the choice and adds SelectBirthdayFragment to the activity. viewArray must be filled in
 * onViewCreated before updateNextButton runs.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solvano.base.util.CommonUtil
import com.solvano.base.util.DimenUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.RegisterActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.util.MarkReporter
import org.json.JSONObject

class SelectOrientationFragment : BaseFragment() {

    lateinit var viewArray: Array<ImageView>
    /**
     * -1 means nothing is chosen; indices 0 to 2 match viewArray, unselectedIcons, selectedIcons
     * and the label array built in onViewCreated.
     */
    var selectedIndex = -1

    private var unselectedIcons = arrayOf(R.mipmap.orient_female, R.mipmap.orient_male, R.mipmap.orient_both)
    private var selectedIcons = arrayOf(R.mipmap.orient_female_selected, R.mipmap.orient_male_selected, R.mipmap.orient_both_selected)

    private fun updateNextButton() {
        // Any index outside viewArray, including the initial -1, disables Next and leaves
        // registerParams unchanged.
        if (selectedIndex < 0 || selectedIndex >= viewArray.size) {
            fragmentView?.findViewById<Button>(R.id.btNext)?.run {
                isEnabled = false
                setBackgroundResource(R.drawable.big_round_rect_red_disable)
            }
        }
        else {
            // The stored orientation is 1-based
            RegisterActivity.registerParams.orientation = selectedIndex + 1
            fragmentView?.findViewById<Button>(R.id.btNext)?.run {
                isEnabled = true
                setBackgroundResource(R.drawable.big_round_rect_red)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_orientation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewArray = arrayOf(
                fragmentView!!.findViewById<ImageView>(R.id.ivFemale)!!,
                fragmentView!!.findViewById<ImageView>(R.id.ivMale)!!,
                fragmentView!!.findViewById<ImageView>(R.id.ivBoth)!!
        )
        val tvArray = arrayOf(
                fragmentView?.findViewById<TextView>(R.id.tvLikeFemale),
                fragmentView?.findViewById<TextView>(R.id.tvLikeMale),
                fragmentView?.findViewById<TextView>(R.id.tvLikeBoth)
        )
        // Each card is square: the display width minus the dp100 dimension, split into three, so a
        // 1080px width with a 300px dimension gives 260px per side.
        val size = (CommonUtil.getDisplayWidth(fragmentContext) - DimenUtils.getDimensionPixelSize(fragmentContext, R.dimen.dp100)) / 3
        for (indexI in viewArray.indices) {
            val viewI = viewArray[indexI]
            viewI.layoutParams = viewI.layoutParams.apply {
                width = size
                height = size
            }
            viewI.setOnClickListener {
                // Only a different, earlier choice is reset; tapping the same card again just
                // reapplies the selected look.
                if (selectedIndex >= 0 && selectedIndex != indexI) {
                    viewArray[selectedIndex].setImageResource(unselectedIcons[selectedIndex])
                    tvArray[selectedIndex]?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_black))
                }
                viewArray[indexI].setImageResource(selectedIcons[indexI])
                tvArray[indexI]?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_red))
                selectedIndex = indexI
                updateNextButton()
            }
        }
        fragmentView?.findViewById<TextView>(R.id.tvCardTitle)?.setText(R.string.string_id_orientation)
        fragmentView?.findViewById<TextView>(R.id.tvCardSubtitle)?.setText(R.string.string_id_cannot_modified_again)
        fragmentView?.findViewById<TextView>(R.id.tvStep)?.text = "4/8"
        // Called once here so that Next starts disabled while selectedIndex is still -1.
        updateNextButton()
        fragmentView?.findViewById<Button>(R.id.btNext)?.setOnClickListener {
            MarkReporter.StatsReporterHolder.getInstance().report(ActionCodes.codeEight, 20, JSONObject().apply {
                // The report sends the 0-based index, unlike the 1-based value stored in
                // registerParams.
                put("select", selectedIndex)
            }.toString())
            (activity as RegisterActivity).addPage(SelectBirthdayFragment())
        }
    }
}
