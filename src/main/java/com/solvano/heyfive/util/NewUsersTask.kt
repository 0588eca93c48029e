/*
 * Sends a CacheReply holding an empty Extras block, parses the answer as ResultEnvelope and posts
 * one Message to handler. Unlike the sibling tasks it writes nothing to AppConfig2, so the Message
 * is its only output. Success posts the body under 1095. Failure posts the server message or a
 * network error text under 1096.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.CacheReply
import app.net.message.ResultEnvelope
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

/**
 * Fetches the new users, for VIPs only
 */
class NewUsersTask(private val context: Context, private val handler: Handler?) : Runnable {

    /**
     * Requests the profile with an empty query under request type 10030. It replies 1095 on
     * success and 1096 otherwise.
     */
    override fun run() {
        val header = ProtoHttpClient.buildHeader(context, 10030)
        val request = CacheReply()
        // Extras is sent with no fields set.
        val query = CacheReply.Extras()

        request.header = header
        request.info = query

        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        val message = Message.obtain()
        message.what = 1096
        // A network failure still yields 1096, with obj taken from the request header's code.
        if (response != null) {
            try {
                val resData = ResultEnvelope.parseFrom(response)
                // Lets handlers branch on specific server codes. It stays 0 when no response
                // parsed.
                message.arg1 = resData.header.code
                if (message.arg1 == 0) {
                    // success
                    message.what = 1095
                    // The body is passed on as parsed and may be null.
                    message.obj = resData.body
                } else {
                    // failed
                    message.obj = resData.header.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                // Logged only, and handlers then get 1096 with obj null.
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        // Without a handler the result is discarded.
        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
