/*
 * Packs its three ints into a PageQuery range, sends it under type 10020 and parses a
 * CacheResponse. Success posts 1045 with the body. When a body exists, it also copies body.status
 * into AppConfig2.userId first. Failure posts 1046 with the server message or a network error
 * text.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.CacheResponse
import app.net.message.PageQuery
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.config.AppConfig2

/**
 * Sends an answer under request type 10020; page is the question's kind (1 the daily card, 2 the
 * filter question, 3 the chat's question). It replies 1045 on success and 1046 otherwise.
 */
class SubmitAnswerTask(private val context: Context, private val type: Int, private val page: Int, private val size: Int, private val handler: Handler?) : Runnable {

    override fun run() {
        val header = ProtoHttpClient.buildHeader(context, 10020)
        val request = PageQuery()
        val query = PageQuery.PageRange()
        // type fills page, page fills offset and size fills limit; arguments (1, 2, 3) send page
        // 1, offset 2, limit 3.
        query.page = type
        query.offset = page
        query.limit = size

        request.header = header
        request.range = query

        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        val message = Message.obtain()
        // Default failure code. It stays for a null response, a nonzero code or a parse error, and
        // after a parse error obj is null.
        message.what = 1046
        if (response != null) {
            try {
                // Parsed only for a non-null response, and header.code alone decides the outcome.
                val resData = CacheResponse.parseFrom(response)
                if (resData.header.code == 0) {
                    // success
                    message.what = 1045
                    message.obj = resData.body

                    // The user id is stored only on success with a body. Handlers still get 1045
                    // when the body is null.
                    if (resData.body != null) {
                        AppConfig2.userId = resData.body.status
                    }
                } else {
                    // failed
                    message.obj = resData.header.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                // Logged only, and the handler still gets 1046.
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        // Without a handler the result is dropped, but the user id above is already saved.
        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
