/*
 * Collects a phone number, formats it while the user types, and on a valid number stores it and
 * opens InputVerifyCodeActivity in place of this screen. onTextChanged rewrites the field into
 * "xxx xxxx xxxx" groups and puts the cursor back. afterTextChanged then checks the formatted
 * length to enable the verify button. Spaces are stripped before validation and storage, and two
 * underlined links open the terms and privacy pages.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.blankj.utilcode.util.ToastUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiUrls
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils

import kotlinx.android.synthetic.main.activity_input_phonenum.*

class InputPhoneNumActivity : BaseActivity() {

    private fun updateVerifyButton() {
        // 13 characters is the full formatted form: 11 digits plus the two inserted spaces.
        val nextEnable = etPhoneNum.text.toString().trim().length == 13
        btGetVerify.isEnabled = nextEnable
        if (nextEnable) {
            btGetVerify.setBackgroundResource(R.drawable.big_round_rect_red)
        } else {
            btGetVerify.setBackgroundResource(R.drawable.big_round_rect_red_disable)
        }
    }

    // Turns "123 4567 8901" into "12345678901" for validation and storage.
    private fun getCleanPhoneNumber(): String {
        val nextEnable = etPhoneNum.text.toString().trim()
        return nextEnable.replace(" ", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_phonenum)
        tvTermService.paint.isUnderlineText = true
        tvPrivacyPolicy.paint.isUnderlineText = true
        updateVerifyButton()
        etPhoneNum.requestFocus()
        etPhoneNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                beforeNum: Int,
                start: Int,
                count: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) return
                // format the number as "xxx xxxx xxxx"
                val sb = StringBuilder()
                var i = 0
                try {
                    while (i < s.length) {
                        // A space in the typed text is kept only at positions 3 and 8; other
                        // spaces are dropped, and every other character is appended.
                        if (i == 3 || i == 8 || s[i] != ' ') {
                            sb.append(s[i])
                            // When the built text reaches 4 or 9 characters and does not end in a
                            // space, a space goes before its last character: typing "1234" builds
                            // "1234", which becomes "123 4".
                            if (sb.length == 4 || sb.length == 9) {
                                if (sb[sb.length - 1] != ' ') {
                                    sb.insert(sb.length - 1, ' ')
                                }
                            }
                        }
                        i++
                    }
                    // setText below fires this listener again; reformatting already formatted text
                    // gives the same string, so this check ends the recursion.
                    if (sb.toString() != s.toString()) {
                        // keep the cursor next to the edited digit, stepping over inserted spaces
                        var index = start + 1
                        if (sb[start] == ' ') {
                            if (before == 0) {
                                index++
                            } else {
                                index--
                            }
                        } else {
                            if (before == 1) {
                                index--
                            }
                        }
                        etPhoneNum.setText(sb.toString())
                        etPhoneNum.setSelection(index)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun afterTextChanged(s: Editable) {
                updateVerifyButton()
            }
        })
        btGetVerify.setOnClickListener {
            val phoneNum = getCleanPhoneNumber()
            // A number that fails PhoneUtils validation keeps the user on this screen with a
            // toast.
            if (PhoneUtils.isValidPhoneNumber(getCleanPhoneNumber())) {
                MarkReporter.StatsReporterHolder.getInstance().report(ActionCodes.codeThree, 8, "")
                AppConfig2.phone = phoneNum
                val intent = Intent(this@InputPhoneNumActivity, InputVerifyCodeActivity::class.java)
                // The extra carries the field text with its spaces, while AppConfig2.phone holds
                // the stripped number.
                intent.putExtra(IntentKeys.userKeyExtra, etPhoneNum.text.toString())
                startActivity(intent)
                finish()
            } else {
                ToastUtils.showShort(getString(R.string.string_id_please_input_correct_phoneno))
                PhoneUtils.handleInvalidInput(this@InputPhoneNumActivity)
            }
        }

        // Terms of service
        tvTermService.setOnClickListener {
            ActivityNavigator.openWebPage(getActivity(), ApiUrls.ServerConfig.getTermsOfServiceUrl())
        }

        // Privacy policy
        tvPrivacyPolicy.setOnClickListener {
            ActivityNavigator.openWebPage(getActivity(), ApiUrls.ServerConfig.getPrivacyPolicyUrl())
        }
    }

    companion object {
        /**
         * Starts this screen with no extras; InputInviteCodeActivity calls it from both its
         * confirm and skip paths.
         */
        fun launch(startingActivity: Activity) {
            startingActivity.startActivity(
                Intent(
                    startingActivity,
                    InputPhoneNumActivity::class.java
                )
            )
        }
    }
}
