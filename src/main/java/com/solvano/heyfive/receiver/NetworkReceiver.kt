/*
 * Forwards each connectivity broadcast to the one listener kept in the companion object, passing
 * whether the device is connected.
 */
package com.solvano.heyfive.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.NetworkUtils

class NetworkReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (listener != null) {
            // The state is read from NetworkUtils when the broadcast arrives, not from the intent.
            listener!!.onNetworkChanged(NetworkUtils.isConnected())
        }
    }

    interface NetworkListener {
        fun onNetworkChanged(isConnected: Boolean)
    }

    companion object {
        /**
         * Static, so it outlives the object that set it until setListener(null) clears it; setting
         * another listener replaces the previous one.
         */
        private var listener: NetworkListener? = null

        fun setListener(networkListener: NetworkListener?) {
            listener = networkListener
        }

        fun registerListener(handler: NetworkListener) {
            setListener(handler)
        }
    }
}
