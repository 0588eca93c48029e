/*
 * Sends a PageMeta envelope whose PageSize carries size, parses the reply as PageListEnvelope and
 * posts the outcome to handler. Status comes from metadata.code. Success hands the page to handler
 * and first stores its userId in AppConfig2. Failure hands over the server's message text, and a
 * missing response hands over an error text from ApiRequests.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.PageListEnvelope
import app.net.message.PageMeta
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.config.AppConfig2

/**
 * Requests a batch of high scorers (size 1 is the day's first) under request type 10029. It replies
 * 1093 on success and 1094 otherwise.
 */
class HighScorerBatchTask(private val context: Context,
                          private val size:Int, private val handler: Handler?) : Runnable {
    override fun run() {
        // create header
        val header = ProtoHttpClient.buildHeader(context, 10029)

        val request = PageMeta()
        val query = PageMeta.PageSize()
        // size is sent unchanged, and no range check happens here.
        query.value=size

        // This envelope calls its header info and its body size. The response likewise carries
        // status in metadata rather than header.
        request.info = header
        request.size = query

        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        val message = Message.obtain()
        // Failure by default; only a zero metadata code switches it to 1093.
        message.what = 1094
        if (response != null) {
            try {
                val resData = PageListEnvelope.parseFrom(response)

                // Holds the server code. It stays 0 when nothing parsed, so handlers must test
                // what, not arg1.
                message.arg1 = resData.metadata.code

                if (message.arg1 == 0) {
                    // success
                    message.what = 1093
                    // May be null. Handlers still receive 1093 then, and userId keeps its previous
                    // value.
                    message.obj = resData.page

                    // Every successful reply that carries a page overwrites the stored user id with the page's.
                    resData.page?.let {
                        AppConfig2.userId = it.userId
                    }
                } else {
                    // failed
                    message.obj = resData.metadata.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                // Logged only, and the 1094 reply is still sent.
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        // The message is posted once, and only when a handler was given.
        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
