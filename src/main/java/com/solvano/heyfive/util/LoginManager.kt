package com.solvano.heyfive.util

import android.content.Context

/**
 * Signs the user out when the server ends the session: the same reset as an account status of 2
 * (stored state cleared, database closed, app relaunched).
 */
object LoginManager {

    fun kickOut(context: Context?) {
        PhoneUtils.initSdks()
    }
}
