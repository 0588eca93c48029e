/*
 * Edits the nickname. The text field keeps currentNickname updated, trimmed and shortened when too
 * wide, while savedNickname holds the value loaded from AppConfig2. Save sends a single nickname
 * key only when the current text is non-empty and differs from the saved one, and the Save button
 * mirrors that same condition. On message 1011, NameHandler writes the new nickname to AppConfig2
 * and finishes with RESULT_OK. Back asks for confirmation whenever the two values differ.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import app.net.message.Record
import com.blankj.utilcode.util.ToastUtils
import com.solvano.base.util.CommonUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PopupHelper
import kotlinx.android.synthetic.main.activity_edit_name.*
import java.lang.ref.WeakReference

class EditNameActivity : BaseActivity() {

    private lateinit var handler: NameHandler
    var savedNickname = ""
    var currentNickname = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_name)

        savedNickname = AppConfig2.nickname
        currentNickname = savedNickname
        handler = NameHandler(this)
        updateSaveStatus()

        myToolbar.setLeftIconClickListener {
            onBackPressed()
        }
        myToolbar.setFunctionText(
            getString(R.string.string_id_save)
        ) {
            if(!TextUtils.isEmpty(currentNickname) &&  savedNickname != currentNickname){
                val key = Record.Index.Key()
                key.name = "nickname"
                key.value = currentNickname
                ApiRequests.instance.updateProfile(baseActivity, arrayOf(key), handler)
            }
        }

        etNickname.requestFocus()
        // Prefills the saved nickname and puts the cursor at its end. The watcher is added
        // afterwards, so this setText does not run it.
        etNickname.setText(currentNickname)
        etNickname.setSelection(currentNickname.length)
        etNickname.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
            override fun afterTextChanged(p0: Editable?) {
                // Because of the trim, spaces around the name neither count as a change nor get
                // sent.
                currentNickname = p0.toString().trim()
                // When CommonUtil.getStringWidth reports more than 16, the text is replaced by the
                // result of CommonUtil.deleteExtraChar with 8. That setText runs this watcher
                // again on the shortened text before the cursor moves to the end.
                if(CommonUtil.getStringWidth(currentNickname) > 16){
                    currentNickname = CommonUtil.deleteExtraChar(currentNickname, 8)
                    etNickname.setText(currentNickname)
                    etNickname.setSelection(currentNickname.length)
                }
                updateSaveStatus()
            }
        })
    }

    private fun updateSaveStatus(){
        if (TextUtils.isEmpty(currentNickname) || savedNickname == currentNickname) {
            myToolbar.setFunctionTextStatus(false)
        } else {
            myToolbar.setFunctionTextStatus(true)
        }
    }

    override fun onBackPressed() {
        // Unlike Save, an emptied field still counts as a change here, so clearing the name and
        // pressing back asks for confirmation.
        if (savedNickname == currentNickname) {
            super.onBackPressed()
        } else {
            PopupHelper.instance.showConfirm(
                baseActivity,
                getString(R.string.string_id_are_you_sure_quit_modification),
                getString(R.string.string_id_quit_modification),
                {
                    super.onBackPressed()
                },
                myToolbar
            )
        }
    }

    class NameHandler(activity: EditNameActivity) : Handler(){

        private val activityRef: WeakReference<EditNameActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if(activity != null){
                when(msg.what) {
                    // Stores the nickname held at the moment the reply arrives.
                    1011 -> {
                        AppConfig2.nickname = activity.currentNickname
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }
                    1012 -> {
                        if(msg.obj is String){
                            ToastUtils.showShort(msg.obj.toString())
                        }
                    }
                }
            }
        }
    }
}
