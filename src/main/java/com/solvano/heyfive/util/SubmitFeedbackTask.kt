/*
 * Sends a KeyRequest to the main server and reports the result through an optional Handler,
 * following the same build-header, send, parse and post sequence as the other tasks in this
 * package. The reply is parsed as a HeaderEnvelope, so on success the obj handed back is the
 * envelope's extra. For a non-zero code, obj is the server's message string. For a missing
 * response, it is a text from ApiRequests keyed by the header code.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.HeaderEnvelope
import app.net.message.KeyRequest
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

/**
 * Sends the feedback text key under request type 10021. It replies 1057 with the body, or 1058 with
 * an error.
 */
class SubmitFeedbackTask(private val context: Context, private val key: String, private val handler: Handler?) : Runnable {

    override fun run() {
        val header = ProtoHttpClient.buildHeader(context, 10021)
        val request = KeyRequest()
        val query = KeyRequest.Body()
        query.key = key

        request.header = header
        request.body = query

        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        val message = Message.obtain()
        // 1058 stays in place for a network failure, a non-zero code, or an
        // InvalidProtocolBufferNanoException.
        message.what = 1058
        if (response != null) {
            try {
                val resData = HeaderEnvelope.parseFrom(response)
                if (resData.header.code == 0) {
                    // success
                    message.what = 1057
                    message.obj = resData.extra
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
