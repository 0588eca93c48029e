/*
 * Runnable that asks the chat server for a value selected by the constructor's type. It sends a
 * PageMeta request built around a header for request type 13004. The reply is parsed as a
 * HeaderEnvelope and turned into a single Message: what 1089 with the envelope's extra on code 0,
 * otherwise what 1090 with an error text. That message goes to the handler only when one was
 * given.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.HeaderEnvelope
import app.net.message.PageMeta
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

class GetBalanceTask(private val context: Context, private val type: Int, private val handler: Handler?): Runnable {
    override fun run() {
        // create header
        val header = ProtoHttpClient.buildHeader(context, 13004)
        val request = PageMeta()
        val query = PageMeta.PageSize()
        query.value = type

        // create body

        request.info = header
        request.size = query
        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.chatUrl(), header)

        // process response
        val message = Message.obtain()
        // The failure code is set first, so every path that does not reach the success branch
        // reports 1090, including a parse exception.
        message.what = 1090

        if (response != null) {
            try {
                val resData = HeaderEnvelope.parseFrom(response)
                if (resData.header.code == 0) {
                    // success
                    message.what = 1089
                    message.obj = resData.extra
                } else {
                    // failed
                    message.obj = resData.header.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                // On a malformed reply the message keeps what 1090, and its obj stays null as
                // Message.obtain left it.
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
