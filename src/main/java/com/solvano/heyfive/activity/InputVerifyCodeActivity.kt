/*
 * Runs the phone-login step in which the user types a four-digit code. On creation it requests a
 * code and starts a 60-second countdown that keeps the retry link disabled. Typed characters go
 * into an EditText, and its text is mirrored into four display boxes; reaching four characters
 * submits the login. Countdown ticks and request results both arrive as messages on
 * VerifyCodeHandler, which updates the screen, reopens retry on failure, and either moves on or
 * switches to a frozen-account panel. The verifyType recorded there later decides where the back
 * button goes.
 */
package com.solvano.heyfive.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.net.api.main.message.LoginResponse
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.KvStore
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.view.MyToolbarWidget
import java.lang.ref.WeakReference
import org.json.JSONObject

class InputVerifyCodeActivity : BaseActivity() {
    /**
     * Created in onCreate before startCountdown runs, because startCountdown posts to it at once
     * and the code request is given it; any earlier use throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var handler: VerifyCodeHandler
    /**
     * The what code for countdown ticks, kept distinct from the 1001-1004 codes the handler reads
     * as request results.
     */
    private val retryMessageId = 0
    private val totalRetrySeconds = 60
    /**
     * Seconds left before retry reopens. Both startCountdown and enableRetry reset it to 60, and
     * each tick decrements it: the first tick shows 59 and the sixtieth reaches 0, so retry opens
     * after about 60 seconds.
     */
    private var remainingSeconds = totalRetrySeconds
    private val tickDelayMillis = 1000L
    private lateinit var codeViews: Array<TextView>
    /**
     * Account status from the last accepted code, set in the handler's 1003 branch. It stays 1
     * until then, so pressing back before verification returns to phone entry.
     */
    private var verifyType = 1
    /**
     * Always the full current text of the code EditText, refreshed on every text change.
     */
    var inputCode = ""

    override fun onBackPressed() {
        super.onBackPressed()
        // super runs first, then the next screen is chosen: status 1 goes back to phone entry, and
        // any other status restarts from the splash screen.
        if (verifyType == 1) {
            startActivity(Intent(this, InputPhoneNumActivity::class.java))
            finish()
        }else{
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_verifycode)
        handler = VerifyCodeHandler(this)
        startCountdown()
        // The subtitle shows the number from the intent extra, while both code requests below send
        // AppConfig2.phone.
        val phoneNo = intent.getStringExtra(IntentKeys.userKeyExtra)
        findViewById<TextView>(R.id.tvSubtitle).text = getString(R.string.string_id_verify_code_subtitle, phoneNo)
        codeViews = arrayOf(
            findViewById(R.id.tvCode1),
            findViewById(R.id.tvCode2),
            findViewById(R.id.tvCode3),
            findViewById(R.id.tvCode4)
        )
        // The first code request goes out immediately, alongside the countdown started above.
        ApiRequests.sendVerifyCode(getActivity(), AppConfig2.phone, handler)
        findViewById<EditText>(R.id.etVericyCode).requestFocus()
        findViewById<EditText>(R.id.etVericyCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Redraws all four boxes from the whole text: each position that has a character shows
            // it on white, and the rest are cleared to the hint background. For example, "73"
            // fills boxes 1-2 and resets 3-4, so deleting is handled the same way as typing.
            override fun afterTextChanged(s: Editable) {
                inputCode = findViewById<EditText>(R.id.etVericyCode).text.toString()
                for (i in codeViews.indices) {
                    if (i < inputCode.length) {
                        codeViews[i].text = inputCode[i].toString()
                        codeViews[i].setBackgroundResource(R.color.white)
                    } else {
                        codeViews[i].text = ""
                        codeViews[i].setBackgroundResource(R.drawable.input_hint_point)
                    }
                }
                // Runs on every change, including the reset done by the 1004 branch, but it
                // submits only at exactly four characters.
                verifyCodeIfComplete()
            }
        })
        // The countdown is restarted before the new request, so the view becomes unclickable again
        // while the new code is pending.
        findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            MarkReporter.getInstance().reportEvent(ActionCodes.codeFour, 9, "")
            startCountdown()
            ApiRequests.sendVerifyCode(getActivity(), AppConfig2.phone, handler)
        }
        findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener {
            MarkReporter.getInstance().reportEvent(ActionCodes.codeFour, 10, "")
            onBackPressed()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears pending countdown ticks and any result messages already queued, so they do not
        // run against a destroyed screen.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Restarts the countdown from 60. Removing any pending tick first stops two tick chains from
     * running at once, which would count down twice per second.
     */
    fun startCountdown() {
        handler.removeMessages(retryMessageId)
        remainingSeconds = totalRetrySeconds
        findViewById<TextView>(R.id.tvRetry).text = getString(R.string.string_id_retry_after, remainingSeconds)
        findViewById<TextView>(R.id.tvRetry).isClickable = false
        findViewById<TextView>(R.id.tvRetry).setTextColor(ContextCompat.getColor(getActivity(), R.color.h5_black_trans30))
        val msg = handler.obtainMessage(retryMessageId)
        handler.sendMessageDelayed(msg, tickDelayMillis)
    }

    /**
     * Stops the countdown and reopens retry. remainingSeconds is reset so that a later
     * startCountdown begins from a full 60.
     */
    fun enableRetry() {
        handler.removeMessages(retryMessageId)
        remainingSeconds = totalRetrySeconds
        findViewById<TextView>(R.id.tvRetry).text = getString(R.string.string_id_retry)
        findViewById<TextView>(R.id.tvRetry).isClickable = true
        findViewById<TextView>(R.id.tvRetry).setTextColor(ContextCompat.getColor(getActivity(), R.color.h5_red))
    }

    /**
     * Handles countdown ticks and request results on the looper of the thread that built it, which
     * is the main thread because it is created in onCreate. It holds the activity only weakly, so
     * queued ticks do not keep a finished activity alive, and messages that arrive after the
     * activity is collected are dropped.
     */
    class VerifyCodeHandler(activity: InputVerifyCodeActivity) : Handler() {
        private val activityRef: WeakReference<InputVerifyCodeActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(msg)
                when (msg.what) {
                    activity.retryMessageId -> {
                        // Each tick decrements first. Above zero it shows the new count and
                        // schedules the next tick one second later; at zero it hands over to
                        // enableRetry.
                        activity.remainingSeconds--
                        if (activity.remainingSeconds > 0) {
                            activity.findViewById<TextView>(R.id.tvRetry).text = activity.getString(R.string.string_id_retry_after, activity.remainingSeconds)
                            activity.findViewById<TextView>(R.id.tvRetry).isClickable = false
                            activity.findViewById<TextView>(R.id.tvRetry).setTextColor(ContextCompat.getColor(activity, R.color.h5_black_trans30))
                            val nextMsg = activity.handler.obtainMessage(activity.retryMessageId)
                            activity.handler.sendMessageDelayed(nextMsg, activity.tickDelayMillis)
                        } else {
                            activity.enableRetry()
                        }
                    }
                    // Messages with what code 1001 are accepted and ignored.
                    1001 -> {
                    }
                    // request failed: show the error and let the user retry
                    1002 -> {
                        // Only a String payload is acted on; a 1002 message with any other payload
                        // leaves the screen and the countdown unchanged.
                        if (msg.obj is String) {
                            activity.findViewById<TextView>(R.id.tvTitle).text = msg.obj.toString()
                            activity.findViewById<TextView>(R.id.tvTitle).setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.h5_red
                                )
                            )
                            activity.findViewById<TextView>(R.id.tvSubtitle).text = activity.getString(R.string.string_id_please_retry)
                            activity.findViewById<TextView>(R.id.tvSubtitle).paint.isFakeBoldText = true
                            PhoneUtils.vibrateLong(activity)
                            // Cancels the running countdown so the user can request a new code at
                            // once.
                            activity.enableRetry()
                        }
                    }
                    // code rejected: show the error and clear the input
                    1004 -> {
                        // Unlike 1002, this branch converts the payload with toString without
                        // checking its type.
                        activity.findViewById<TextView>(R.id.tvTitle).text = msg.obj.toString()
                        activity.findViewById<TextView>(R.id.tvTitle).setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.h5_red
                            )
                        )
                        activity.findViewById<TextView>(R.id.tvSubtitle).text = activity.getString(R.string.string_id_please_input_again)
                        activity.findViewById<TextView>(R.id.tvSubtitle).paint.isFakeBoldText = true
                        // Clearing the field fires the text watcher, which empties the boxes and
                        // inputCode; with zero characters nothing is resubmitted.
                        activity.findViewById<EditText>(R.id.etVericyCode).setText("")
                        PhoneUtils.vibrateLong(activity)
                    }
                    // code accepted: 1 = normal account, 2 = frozen account
                    1003 -> {
                        // Status 1 opens RegisterActivity for a new user, or reports loginType 1
                        // and opens MainTabActivity, and then finishes this screen. Status 2 keeps
                        // the screen, hides the keyboard, swaps the code panel for the freeze
                        // message and clears KvStore. Any other status stores verifyType but
                        // changes nothing visible.
                        if (msg.obj is LoginResponse.VerifyCodeData) {
                            val data = msg.obj as LoginResponse.VerifyCodeData
                            activity.verifyType = data.accountStatus
                            if (activity.verifyType == 1) {
                                if (data.isNewUser) {
                                    activity.startActivity(Intent(activity, RegisterActivity::class.java))
                                } else {
                                    val jobj = JSONObject()
                                    jobj.put("loginType", 1)
                                    MarkReporter.getInstance().reportEvent(ActionCodes.codeFour, 12, jobj.toString())
                                    activity.startActivity(Intent(activity, MainTabActivity::class.java))
                                }
                                activity.finish()
                            }else if (activity.verifyType == 2) {
                                activity.findViewById<EditText>(R.id.etVericyCode).clearFocus()
                                PhoneUtils.hideKeyboard(activity)
                                activity.findViewById<TextView>(R.id.tvFreezeContent).text = data.freezeContent
                                activity.findViewById<LinearLayout>(R.id.llFreeze).visibility = View.VISIBLE
                                activity.findViewById<LinearLayout>(R.id.llNormal).visibility = View.GONE
                                activity.findViewById<MyToolbarWidget>(R.id.myToolbar).setSmalltitleString(activity.getString(R.string.string_id_exit))
                                KvStore.clearAll()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Submits the login only at exactly four characters, passing the code parsed with toInt
     * together with AppConfig2.phone and the handler.
     */
    fun verifyCodeIfComplete() {
        if (inputCode.length == 4) {
            MarkReporter.getInstance().reportEvent(ActionCodes.codeFour, 11, "")
            ApiRequests.submitLogin(getActivity(), AppConfig2.phone, inputCode.toInt(), handler)
        }
    }
}
