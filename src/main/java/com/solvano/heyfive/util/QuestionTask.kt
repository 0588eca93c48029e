/*
 * Sends a CacheUpdate whose Label carries id as version and key as name, then parses the bytes as
 * CacheRequest3. That reply keeps its status in entry and its payload in info. The success test
 * and both obj values therefore come from those fields rather than from a header and body pair.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.CacheRequest3
import app.net.message.CacheUpdate
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

/**
 * Fetches the question of the kind id (and key) under request type 10019. It replies 1043 on
 * success and 1044 otherwise.
 */
class QuestionTask(private val context: Context, private val id: Int, private val key: String, private val handler: Handler?) : Runnable {

    override fun run() {
        val header = ProtoHttpClient.buildHeader(context, 10019)
        val request = CacheUpdate()
        val query = CacheUpdate.Label()
        // id goes into version and key into name, both unchanged.
        query.version = id
        query.name = key

        request.header = header
        request.body = query

        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        val message = Message.obtain()
        // Default failure code. A parse error keeps it with obj null. A network error puts text
        // derived from the request header's code in obj.
        message.what = 1044
        if (response != null) {
            try {
                // process record details
                val resData = CacheRequest3.parseFrom(response)
                // Only a code of exactly 0 counts as success.
                if (resData.entry.code == 0) {
                    // success
                    message.what = 1043
                    // info may be null, and the handler still gets 1043.
                    message.obj = resData.info
                } else {
                    // failed
                    message.obj = resData.entry.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                // Logged and swallowed, so the runner never sees a failure.
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        // The result is delivered only through handler; nothing is stored locally.
        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
