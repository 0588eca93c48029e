/*
 * Shows a registration step where the user picks female or male by tapping one of two square
 * images, then moves on. The choice lives in selectedGender, and each tap restyles both images and
 * labels before calling updateNextButton. That method copies the choice into
 * RegisterActivity.registerParams.gender and enables Next. Next reports the choice through
 * MarkReporter and asks the host activity to add SelectOrientationFragment.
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
import com.solvano.base.util.KeyboardUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.RegisterActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.util.MarkReporter
import org.json.JSONObject

class SelectGenderFragment : BaseFragment() {

    /**
     * 0 means no choice yet; taps set it to femaleValue (1) or maleValue (2), and nothing resets
     * it to 0 afterwards.
     */
    private var selectedGender: Int = 0
    private val femaleValue = 1;
    private val maleValue = 2;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_gender, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Keyboard may still be open from an earlier registration page, so it is hidden each time
        // this page resumes.
        KeyboardUtils.hideKeyboard(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each image gets half of the width left after subtracting dp100; for example, a 1080 px
        // display with a 300 px dimension gives 390 px squares.
        val ivWidth = (CommonUtil.getDisplayWidth(fragmentContext) - DimenUtils.getDimensionPixelSize(fragmentContext, R.dimen.dp100)) / 2

        // Width and height are set to the same value so each image is square.
        var ivParameter = rootView?.findViewById<ImageView>(R.id.ivFemale)?.getLayoutParams()
        ivParameter?.height = ivWidth
        ivParameter?.width = ivWidth
        rootView?.findViewById<ImageView>(R.id.ivFemale)?.setLayoutParams(ivParameter)

        ivParameter = rootView?.findViewById<ImageView>(R.id.ivMale)?.getLayoutParams()
        ivParameter?.width = ivWidth
        ivParameter?.height = ivWidth
        rootView?.findViewById<ImageView>(R.id.ivMale)?.setLayoutParams(ivParameter)

        // Runs before any tap so Next starts disabled with the generic label while selectedGender
        // is still 0.
        updateNextButton()

        rootView?.findViewById<ImageView>(R.id.ivFemale)?.setOnClickListener {
            // Both images and labels are restyled on every tap, so switching from male to female
            // clears the male highlight.
            selectedGender = femaleValue
            rootView?.findViewById<ImageView>(R.id.ivMale)?.setImageResource(R.mipmap.male)
            rootView?.findViewById<TextView>(R.id.tvMale)?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_black))
            rootView?.findViewById<ImageView>(R.id.ivFemale)?.setImageResource(R.mipmap.female_selected)
            rootView?.findViewById<TextView>(R.id.tvFemale)?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_red))

            updateNextButton()
        }

        rootView?.findViewById<ImageView>(R.id.ivMale)?.setOnClickListener {
            selectedGender = maleValue
            rootView?.findViewById<ImageView>(R.id.ivMale)?.setImageResource(R.mipmap.male_selected)
            rootView?.findViewById<TextView>(R.id.tvMale)?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_red))
            rootView?.findViewById<ImageView>(R.id.ivFemale)?.setImageResource(R.mipmap.female)
            rootView?.findViewById<TextView>(R.id.tvFemale)?.setTextColor(ContextCompat.getColor(fragmentContext, R.color.h5_black))

            updateNextButton()
        }

        // Next is enabled only after a pick, so the reported value is 1 or 2; the cast below
        // requires the host activity to be a RegisterActivity, or it throws.
        rootView?.findViewById<Button>(R.id.btNext)?.setOnClickListener {
            val jsonObject = JSONObject()
            jsonObject.put("select", selectedGender)
            MarkReporter.getInstance().report(ActionCodes.codeSeven, 19, jsonObject.toString())

            (activity as RegisterActivity).addPage(SelectOrientationFragment())
        }
    }

    private fun updateNextButton() {
        // Zero means nothing is chosen yet, so Next stays disabled and the shared gender in
        // RegisterActivity.registerParams is left as it was; it is only written once a value is picked.
        if (selectedGender != 0) {
            // Written on every pick, so the last tap wins.
            RegisterActivity.registerParams.gender = selectedGender
            rootView?.findViewById<Button>(R.id.btNext)?.setEnabled(true)
            rootView?.findViewById<Button>(R.id.btNext)?.setBackgroundResource(R.drawable.big_round_rect_red)
            // Label names the chosen gender instead of the generic next-step text.
            if (selectedGender == femaleValue) {
                rootView?.findViewById<Button>(R.id.btNext)?.setText(getString(R.string.string_id_female_selected))
            } else if (selectedGender == maleValue) {
                rootView?.findViewById<Button>(R.id.btNext)?.setText(getString(R.string.string_id_male_selected))
            }
        } else {
            rootView?.findViewById<Button>(R.id.btNext)?.setEnabled(false)
            rootView?.findViewById<Button>(R.id.btNext)?.setBackgroundResource(R.drawable.big_round_rect_red_disable)
            rootView?.findViewById<Button>(R.id.btNext)?.setText(R.string.string_id_next_step)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
