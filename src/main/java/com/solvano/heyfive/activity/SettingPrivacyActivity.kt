/*
 * Shows the privacy settings: a row that opens BlackListActivity and two switches bound to
 * AppConfig2.soundOn and AppConfig2.vibrateOn. Each switch is first set from the stored value. It
 * then gets a listener that writes every later change straight back, so AppConfig2 is the only
 * place this state is kept.
 */
package com.solvano.heyfive.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2
import kotlinx.android.synthetic.main.activity_setting_privacy.*

class SettingPrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_privacy)
        myToolbar.setLeftIconClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        tvBlackList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(getActivity(), BlackListActivity::class.java))
            }
        })
        // setChecked runs before the listeners are attached, so loading the saved values does not
        // fire onCheckedChanged and write the same values back.
        val soundSwitch: SwitchCompat = switchSound
        soundSwitch.setChecked(AppConfig2.soundOn)
        val vibrateSwitch: SwitchCompat = switchVibrate
        vibrateSwitch.setChecked(AppConfig2.vibrateOn)
        switchSound.setOnCheckedChangeListener(SoundSwitchListener())
        switchVibrate.setOnCheckedChangeListener(VibrateSwitchListener())
    }

    // A nested, not inner, class, so it holds no reference to the activity and only copies
    // isChecked into AppConfig2.
    private class SoundSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            AppConfig2.soundOn = isChecked
        }
    }

    // Same pattern as SoundSwitchListener, writing to AppConfig2.vibrateOn instead.
    private class VibrateSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            AppConfig2.vibrateOn = isChecked
        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(getActivity(), R.color.white), true)
    }
}
