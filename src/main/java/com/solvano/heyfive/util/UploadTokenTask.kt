/*
 * Sends one tag-list request and reports the outcome through the caller's Message. run builds a
 * header for request type 10901, wraps tags in a TagList body inside a TagListEnvelope, posts it
 * to the main server URL and parses the reply as a TagListResponse. On every path the same Message
 * is then sent to handler, so the receiver gets exactly one reply per run when handler is
 * non-null, and none when it is null.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.TagListEnvelope
import app.net.api.main.message.TagListResponse
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

/**
 * Fetches an upload token for each object key
 */
class UploadTokenTask(private val context: Context, private val tags: Array<String>,
                     private val message: Message, private val handler: Handler?) : Runnable {

    /**
     * Looks up tags under request type 10901 and sends the caller's own message back through
     * handler.
     */
    override fun run() {
        // create header
        val header = ProtoHttpClient.buildHeader(context, 10901)

        // create body
        val request = TagListEnvelope()
        val query = TagListEnvelope.TagList()
        query.tags = tags

        // The header goes into the envelope and is also passed to send on its own; the same header
        // object supplies the code used for the network error text below.
        request.header = header
        request.body = query

        // send request

        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response

        if (response != null) {
            try {
                val resData = TagListResponse.parseFrom(response)
                // Only success overwrites what, setting it to 1007. On failure the caller's what
                // is kept, so the caller picks the failure code.
                if (resData.header.code == 0) {
                    // success
                    message.what = 1007
                    // obj holds the parsed body on success but a message string on failure, so the
                    // receiver must check what before casting obj.
                    message.obj = resData.body
                } else {
                    // failed
                    message.obj = resData.header.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                // A parse error leaves both what and obj exactly as the caller set them.
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        if (handler != null) {
            handler.sendMessage(message)
        }
    }
}
