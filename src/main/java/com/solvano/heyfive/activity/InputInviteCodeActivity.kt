/*
 * Collects a six-character invite code, then moves on to phone-number entry. The confirm button
 * saves the code first; tapping function_layout skips it. validateInviteCode runs once in
 * onCreate, so the button starts disabled. It runs again after every edit, keeping inviteCode, the
 * button state and its background in step with the field.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.MarkReporter

import kotlinx.android.synthetic.main.activity_input_invitecode.*

class InputInviteCodeActivity : BaseActivity() {
    var inviteCode: String = ""
        private set

    private fun validateInviteCode() {
        inviteCode =
            etInviteCode.text.toString().trim()
        // Only a trimmed length of exactly 6 enables confirm; "12345 " trims to five characters
        // and stays disabled.
        val confirmEnable = inviteCode.length == 6
        btConfirm.isEnabled = confirmEnable
        if (confirmEnable) {
            // Fires on every edit that leaves six characters, not just the first time that length
            // is reached.
            MarkReporter.StatsReporterHolder.getInstance().report(ActionCodes.codeTwo, 6, "")
            btConfirm.setBackgroundResource(R.drawable.big_round_rect_red)
        } else {
            btConfirm.setBackgroundResource(R.drawable.big_round_rect_red_disable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_invitecode)
        validateInviteCode()
        etInviteCode.requestFocus()
        etInviteCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                validateInviteCode()
            }
        })
        //go next
        function_layout.setOnClickListener {
            //click
            MarkReporter.StatsReporterHolder.getInstance().report(ActionCodes.codeTwo, 7, "")
            InputPhoneNumActivity.launch(getActivity())
            finish()
        }
        btConfirm.setOnClickListener {
            // Stores the trimmed code before leaving; the function_layout path leaves
            // AppConfig2.inviteCode untouched.
            AppConfig2.inviteCode = inviteCode
            InputPhoneNumActivity.launch(getActivity())
            finish()
        }
    }
}
