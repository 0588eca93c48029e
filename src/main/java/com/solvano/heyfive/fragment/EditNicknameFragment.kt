/*
 * Collects a nickname during registration inside RegisterActivity. Each edit is trimmed, cut back
 * when too wide, and copied into the shared RegisterActivity.registerParams.nickname. The Next
 * button is enabled, with the active background, only while the text is non-empty. Pressing Next
 * reports an action, hides the keyboard and pushes SelectGenderFragment onto the activity. Each
 * resume refocuses the field and shows the keyboard.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.solvano.base.util.CommonUtil
import com.solvano.base.util.KeyboardUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.RegisterActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.util.MarkReporter

class EditNicknameFragment : BaseFragment() {

    var nickname = ""

    /**
     * Copies the current nickname into the shared registration params on every call, so they
     * always match the field; the first call from onViewCreated runs with an empty string, which
     * starts the button disabled.
     */
    private fun updateNextButton() {
        RegisterActivity.registerParams.nickname = nickname

        if (nickname.isNotEmpty()) {
            rootView?.findViewById<Button>(R.id.btNext)?.isEnabled = true
            rootView?.findViewById<Button>(R.id.btNext)?.setBackgroundResource(R.drawable.big_round_rect_red)
        } else {
            rootView?.findViewById<Button>(R.id.btNext)?.isEnabled = false
            rootView?.findViewById<Button>(R.id.btNext)?.setBackgroundResource(R.drawable.big_round_rect_red_disable)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_nickname, container, false)
    }

    override fun onResume() {
        super.onResume()
        rootView?.findViewById<EditText>(R.id.etNickname)?.requestFocus()
        KeyboardUtils.showKeyboard(fragmentContext, rootView?.findViewById<EditText>(R.id.etNickname))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateNextButton()

        rootView?.findViewById<EditText>(R.id.etNickname)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Leading and trailing spaces are dropped, so text made only of spaces counts as
                // empty and keeps Next disabled.
                nickname = p0.toString().trim()

                // When CommonUtil.getStringWidth exceeds 16, the text is replaced by
                // deleteExtraChar(nickname, 8). setText fires this watcher again with the
                // shortened text, and setSelection puts the cursor at its end.
                if (CommonUtil.getStringWidth(nickname) > 16) {
                    nickname = CommonUtil.deleteExtraChar(nickname, 8)

                    rootView?.findViewById<EditText>(R.id.etNickname)?.setText(nickname)
                    rootView?.findViewById<EditText>(R.id.etNickname)?.setSelection(nickname.length)
                }

                updateNextButton()
            }
        })

        rootView?.findViewById<Button>(R.id.btNext)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Logs the Next press with ActionCodes.codeSix and 18 before leaving the page.
                MarkReporter.instance.report(ActionCodes.codeSix, 18, "")

                // The keyboard is hidden before the gender page is added, so it does not stay open
                // over that page.
                KeyboardUtils.hideKeyboard(activity)
                (activity as RegisterActivity).addPage(SelectGenderFragment())
            }
        })
    }
}
