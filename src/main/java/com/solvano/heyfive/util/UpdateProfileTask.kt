/*
 * Sends a Record whose Index holds keys and version under type 10005, parses the reply as Notice
 * and posts one Message to handler. Success needs header code 0 and posts the flag object. An
 * enabled flag also resets AppConfig2 sync fields before posting, so a handler reading them sees
 * the new values. Failure posts the server message or a network error text.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.Notice
import app.net.message.Record
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.config.AppConfig2

/**
 * Updates profile fields: sends keys and version as a Record index under request type 10005. It
 * replies 1011 with the flag, or 1012 with an error text.
 */
class UpdateProfileTask(private val context: Context, private val keys: Array<Record.Index.Key>, private val version: Int, private val handler: Handler?) : Runnable {

    override fun run() {
        // create header
        val header = ProtoHttpClient.buildHeader(context, 10005)

        // create body
        val request = Record()
        val query = Record.Index()
        // keys and version go in as given, and an empty keys array is still sent.
        query.keys = keys
        query.version = version

        request.header = header
        request.index = query

        // send request

        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        var message = Message.obtain()
        // Kept for a null response, a nonzero code or a parse error. A parse error leaves obj
        // null.
        message.what = 1012
        if (response != null) {
            try {
                val resData = Notice.parseFrom(response)
                if (resData.header.code == 0) {
                    // success
                    message.what = 1011
                    // obj is the flag object itself, whatever its enabled value.
                    message.obj = resData.flag

                    // A zero header code alone does not reset sync state; the flag must also
                    // report success. Then the sync version returns to 0 and the last sync time
                    // becomes now in milliseconds.
                    if (resData.flag.enabled) {
                        AppConfig2.syncVersion = 0
                        AppConfig2.lastSyncTime = System.currentTimeMillis()
                    }
                } else {
                    // failed
                    message.obj = resData.header.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                // Logged only, and the handler still receives the 1012 reply.
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        // The sync fields above are written even when no handler is set.
        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
