/*
 * Collects free-text feedback and submits it. A TextWatcher stores the trimmed text in
 * feedbackText after every edit and calls updateSubmitButton, so the toolbar's submit action is
 * enabled only while that text is non-empty. The submit click checks for emptiness again before
 * calling ApiRequests.submitFeedback with FeedbackHandler. The handler shows a success toast and
 * closes the screen on 1057, or shows the returned error string on 1058.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.view.MyToolbarWidget
import java.lang.ref.WeakReference

class FeedbackActivity : BaseActivity() {
    private lateinit var myHandler: FeedbackHandler
    /**
     * Always holds trimmed text, so input made only of spaces, such as "   ", counts as empty.
     */
    var feedbackText = ""

    /**
     * Derives the enabled state of the toolbar action from feedbackText alone; it needs to run
     * after every change to that field.
     */
    private fun updateSubmitButton() {
        if (TextUtils.isEmpty(feedbackText)) {
            findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionTextStatus(false)
        } else {
            findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionTextStatus(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        myHandler = FeedbackHandler(this)

        // Runs before any typing, while feedbackText is still "", so the submit action starts
        // disabled.
        updateSubmitButton()

        findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener {
            onBackPressed()
        }
        findViewById<MyToolbarWidget>(R.id.myToolbar).setFunctionText(getString(R.string.string_id_submit)) {
            // Repeats the emptiness check, so an empty text is never sent even if the click
            // reaches this listener.
            if (!TextUtils.isEmpty(feedbackText)) {
                ApiRequests.submitFeedback(context, feedbackText, myHandler)
            }
        }

        findViewById<EditText>(R.id.etFeedback).requestFocus()
        findViewById<EditText>(R.id.etFeedback).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Trimming here, rather than at submit time, also keeps the button state in line
                // with what would be sent.
                feedbackText = s.toString().trim()
                updateSubmitButton()
            }
        })
    }

    /**
     * Keeps only a weak reference to the activity, so replies that arrive after it is collected
     * are ignored.
     */
    class FeedbackHandler(activity: FeedbackActivity) : Handler() {
        private val activityRef = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get() ?: return
            when(msg.what) {
                // feedback submitted
                1057 -> {
                    ToastUtils.showLong(activity.context.getString(R.string.string_id_submit_suc))
                    activity.finish()
                }
                // feedback submission failed
                1058 -> {
                    // Only a String payload is shown; any other payload is ignored and the screen
                    // stays open.
                    if (msg.obj is String) {
                        ToastUtils.showShort(msg.obj.toString())
                    }
                }
            }
        }
    }
}
