/*
 * Base activity that stores itself in mContext and manages one modal loading dialog built from the
 * dialog_loading layout; subclasses call showLoading before long work and dismissLoading when it
 * ends.
 */
package com.lanrazo.photocliplib

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

open class BaseActivity : Activity() {
    private var loadingDialog: AlertDialog? = null
    lateinit var mContext: BaseActivity

    /**
     * Dismisses any earlier dialog first, so only one is held, and keeps the layout's default hint
     * when loadingStr is empty. Returns the hint TextView so callers can change the text while
     * loading. Needs onCreate to have run, since mContext is lateinit.
     */
    fun showLoading(cancel: Boolean, loadingStr: String): TextView {
        dismissLoading()
        val view = View.inflate(mContext, R.layout.dialog_loading, null)
        val pbLoading = view.findViewById<View>(R.id.pb_loading) as ProgressBar
        val tvHint = view.findViewById<View>(R.id.tv_hint) as TextView
        if (!TextUtils.isEmpty(loadingStr)) {
            tvHint.text = loadingStr
        }
        loadingDialog = AlertDialog.Builder(mContext)
                .setCancelable(cancel)
                .setView(view)
                .create()
        loadingDialog?.show()
        return tvHint
    }

    fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    fun getContext(): BaseActivity {
        return mContext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
    }
}
