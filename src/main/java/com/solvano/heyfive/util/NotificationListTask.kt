/*
 * Builds a PageEnvelope whose Range carries type as start and id as end, sends it under type 10013
 * and parses the reply as ConfigResponse. Only a zero header code counts as success. Otherwise obj
 * carries the server message, or the ApiRequests error text when no response arrived.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.PageEnvelope
import app.net.api.main.message.ConfigResponse
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

/**
 * Fetches a page of notifications (type is the page, id the page size) under request type 10013. It
 * replies 1025 with the body, or 1026 with an error text.
 */
class NotificationListTask(private val context: Context, private val type: Int, private val id: Int, private val handler: Handler?) : Runnable {

    override fun run() {
        // create header
        val header = ProtoHttpClient.buildHeader(context, 10013)

        // request body
        val request = PageEnvelope()
        val query = PageEnvelope.Range()
        // type goes to start and id to end; type 2 with id 20 sends start 2, end 20.
        query.start = type
        query.end = id

        request.header = header
        request.body = query

        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        val message = Message.obtain()
        // Stays 1026 unless the header code is 0. After a parse error obj is null rather than a
        // message.
        message.what = 1026
        if (response != null) {
            try {
                // parse response body
                val resData = ConfigResponse.parseFrom(response)

                if (resData.header.code == 0) {
                    // success
                    message.what = 1025

                    // The body may be null, and what is still 1025.
                    message.obj = resData.body
                } else {
                    // failed
                    message.obj = resData.header.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                // Not rethrown, so the handler still hears a 1026.
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        // This task stores nothing locally, so without a handler the result is simply lost.
        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
