/*
 * Runnable that signs in against the main server by wrapping the name and version in a CacheUpdate
 * under a header for request type 10002. It posts the outcome to an optional Handler. The reply is
 * parsed as a LoginResponse. On code 0 the body's userKey and sessionId are stored in the shared
 * AppConfig2, and the message becomes 1003 carrying the body. Otherwise it stays 1004, carrying
 * the server's text or a network error text.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.CacheUpdate
import app.net.api.main.message.LoginResponse
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.config.AppConfig2

/**
 * login req to server
 */
class LoginTask(private val context: Context, private val name: String, private val version: Int,
                private val handler: Handler?) : Runnable {

    override fun run() {
        // create header
        val header = ProtoHttpClient.buildHeader(context, 10002)

        // create body
        val request = CacheUpdate()
        val label = CacheUpdate.Label()
        label.name = name
        label.version = version

        request.header = header
        request.body = label

        // send request

        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        var message = Message.obtain()
        // Defaulting to 1004 means a parse exception falls through as a failure with no obj.
        message.what = 1004
        if (response != null) {
            try {
                val resData = LoginResponse.parseFrom(response)
                if (resData.header.code == 0) {
                    // success
                    message.what = 1003
                    message.obj = resData.body

                    // A code of 0 with an absent body still reports 1003, but with a null obj, and
                    // it leaves AppConfig2 unchanged.
                    if (resData.body != null) {
                        AppConfig2.userKey = resData.body.userKey
                        AppConfig2.sessionId = resData.body.sessionId
                        // The session is also the sign-in token that Splash and the push receiver check.
                        AppConfig2.token = resData.body.sessionId
                    }
                } else {
                    // failed
                    message.obj = resData.header.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
