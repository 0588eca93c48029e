/*
 * Gives every screen a shared base: a message handler that forwards to the activity without
 * keeping it alive, analytics calls tied to pause and resume, a status bar colour set on each
 * start, and one loading dialog. mContext is set in onCreate, and the lifecycle and loading
 * methods read it, so subclasses must call super.onCreate before any of them run. The many getters
 * and short helpers are plain aliases for the activity, its handler or the loading calls.
 */
package com.solvano.heyfive.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.umeng.analytics.MobclickAgent
import java.lang.ref.WeakReference

open class BaseActivity : AppCompatActivity() {

    /**
     * Taken from the runtime class, so each subclass gets its own name, not BaseActivity.
     */
    protected val tag: String = javaClass.simpleName
    /**
     * Created with the object, so it exists before onCreate; onDestroy sets it to null, after
     * which the handler getters return null.
     */
    var mHandler: ActivityHandler? = ActivityHandler(this)

    /**
     * Assigned in onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var mContext: BaseActivity

    // The names the screens use for themselves and for their handler.
    val activity: BaseActivity @JvmName("activityRef") get() = this
    val baseActivity: BaseActivity get() = this
    val mActivity: BaseActivity get() = this
    val context: BaseActivity @JvmName("contextRef") get() = this
    fun getActivity(): BaseActivity = this
    fun activity(): BaseActivity = this
    fun currentActivity(): BaseActivity = this
    fun getCurrentActivity(): BaseActivity = this
    fun getActivityContext(): BaseActivity = this
    fun getContext(): Context = this
    fun getHandler(): Handler? = mHandler
    fun handler(): Handler? = mHandler
    fun getUiHandler(): Handler? = mHandler

    private var loadingDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = this

    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing queued callbacks and messages stops them from reaching handleMessage after destroy.
        if (mHandler != null) {
            mHandler!!.removeCallbacksAndMessages(null)
            mHandler = null
        }
    }

    /**
     * Does nothing by default; subclasses override it to receive the messages sent to mHandler.
     */
    open fun handleMessage(msg: Message) {

    }

    /**
     * Holds the activity weakly, so a message still queued after the activity has been collected
     * is dropped.
     */
    class ActivityHandler(context: BaseActivity) : Handler() {
        private val activityRef: WeakReference<BaseActivity>

        init {
            activityRef = WeakReference(context)
        }

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                activity.handleMessage(msg)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(mContext);
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(mContext);
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a subclass that sets its own colour after super.onStart
        // overrides this one.
        StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(mContext, R.color.h5_yellow), true);
    }

    fun showLoading(isCancel: Boolean, text: String? = ""): TextView {
        return showLoadingWithText(isCancel, text)
    }

    // The other names the screens give the loading dialog.
    fun showLoadingDialog(isCancel: Boolean, text: String? = "") = showLoadingWithText(isCancel, text)
    fun setLoading(isCancel: Boolean) = showLoadingWithText(isCancel, "")
    fun showProgress(isCancel: Boolean) = showLoadingWithText(isCancel, "")
    fun hideLoading() = dismissLoading()
    fun dismissLoadingDialog() = dismissLoading()
    fun dismissProgress() = dismissLoading()

    fun showLoadingWithText(isCancel: Boolean, text: String?): TextView {
        // Closing the previous dialog first keeps at most one loading dialog open through this
        // field.
        dismissLoading()

        val view = View.inflate(mContext, R.layout.dialog_loading, null)
        val pb = view.findViewById(R.id.pb_loading) as ProgressBar
        val tvHint = view.findViewById(R.id.tv_hint) as TextView
        // A null or empty text leaves the layout's own hint in place.
        if (!TextUtils.isEmpty(text)) {
            tvHint.text = text
        }

        // The tint setter needs API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb.indeterminateTintList = ContextCompat.getColorStateList(mContext, R.color.h5_red);
        }

        loadingDialog = AlertDialog.Builder(mContext).setCancelable(isCancel).setView(view).create()
        loadingDialog?.show()
        // Returned so the caller can change the hint while the dialog is showing.
        return tvHint
    }

    open fun dismissLoading() {
        loadingDialog?.dismiss()
    }
}
