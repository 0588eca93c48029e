/*
 * Shows a single custom banner at the top of an activity with a message, a success or failure
 * icon, and an arrow that appears only when a tap action is given. The String overload of the
 * extension does all the work. The resource-id overload and the DialogUtil object only resolve the
 * text or supply the activity, then call it. Each call first clears any banner already shown, so
 * only the latest message stays on screen.
 */
package com.solvano.heyfive

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import de.keyboardsurfer.android.widget.crouton.Configuration
import de.keyboardsurfer.android.widget.crouton.Crouton
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.activity.CharmActivity
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.activity.StoreActivity
import com.solvano.heyfive.activity.UserProfileActivity
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.PhoneUtils

fun Activity.showCroutonNoti(notificationString: String, suc: Boolean, listener: View.OnClickListener?) {
    // Clears any banner still showing or waiting, so this one appears alone instead of after the
    // others.
    Crouton.cancelAllCroutons()
    val rootView = LayoutInflater.from(this).inflate(R.layout.crouton_custom_view, null)

    val emptyView = rootView.findViewById<View>(R.id.statusBarView)
    val text = rootView.findViewById<TextView>(R.id.textView)
    val arrow = rootView.findViewById<ImageView>(R.id.ivArrow)
    val ivIcon = rootView.findViewById<ImageView>(R.id.ivIcon)

    // Reserve the status bar height on screens that draw beneath it
    if (StatusBarUtil.isFullScreen(this) || (this is MainTabActivity
                    || this is StoreActivity
                    || this is UserProfileActivity
                    || this is CharmActivity)) {
        // On these screens the spacer gets the status bar's height, so the banner text starts
        // below the bar instead of under it; on other screens the spacer is removed.
        val params = emptyView.layoutParams
        params.height = StatusBarUtil.getStatusBarHeight(this);
        emptyView.layoutParams = params
        emptyView.visibility = View.VISIBLE
    } else {
        emptyView.visibility = View.GONE
    }
    text.text = notificationString
    val crouton = Crouton.make(this, rootView)
    val config = Configuration.Builder()
    config.setDuration(3000)// 3s
    crouton.setConfiguration(config.build())

    // The arrow is a hint that tapping does something, so it shows only when a listener is given.
    if(listener != null){
        arrow.visibility = View.VISIBLE
    } else{
        arrow.visibility = View.GONE
    }

    // With a null listener, a tap still reaches crouton.hide().
    rootView.setOnClickListener {
        listener?.onClick(rootView)
        crouton.hide()
    }
    if (suc) {
        ivIcon.setImageResource(R.mipmap.ic_suc)
    } else {
        ivIcon.setImageResource(R.mipmap.ic_failed)
    }

    // Vibration follows the app-wide setting as it is at the moment of the call.
    if (AppConfig2.vibrateOn) {
        PhoneUtils.instance.vibrateLong(this);
    }

    crouton.show()
}

fun Activity.showCroutonNoti(stringResourceId: Int, suc: Boolean, listener: View.OnClickListener?) {
    showCroutonNoti(getString(stringResourceId),suc,listener)
}

/** The banner for the screens that have no activity receiver at hand. */
object DialogUtil {
    fun showCroutonNoti(activity: Activity, notificationString: String, suc: Boolean, listener: View.OnClickListener?) {
        activity.showCroutonNoti(notificationString, suc, listener)
    }
}
