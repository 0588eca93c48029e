/*
 * Follows the pattern of the other request tasks with a PageResult envelope whose PageCount
 * carries value, parsed back as PagedEnvelope. On a zero header code it posts paging as obj. It
 * also stores paging.total in AppConfig2.userId before the handler sees the message.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.PagedEnvelope
import app.net.message.PageResult
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.config.AppConfig2

/**
 * Fetches the next users to meet, sending value under request type 10031, and reports the result to
 * handler as a Message. It replies 1099 on success and 1100 otherwise.
 */
class MeetUsersTask(private val context: Context, private val value:Int, private val handler: Handler?) : Runnable {
    override fun run() {
        // Header for type 10031. Its code also feeds the network error text below.
        val header = ProtoHttpClient.buildHeader(context, 10031)
        val request = PageResult()
        val query = PageResult.PageCount()
        // value is passed as given, and MeetFragment sends 1.
        query.value=value

        request.info = header
        request.count = query

        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        val message = Message.obtain()
        // Preset failure code. A null response, a nonzero server code or an unparseable reply all
        // end as 1100. After a parse error obj is null.
        message.what = 1100
        if (response != null) {
            try {
                val resData = PagedEnvelope.parseFrom(response)
                // Holds the server code. It stays 0 when nothing parsed, so handlers must test
                // what rather than arg1.
                message.arg1 = resData.header.code

                if (message.arg1 == 0) {
                    message.what = 1099
                    // paging is the object MeetFragment casts to PagedEnvelope.PagedItems.
                    message.obj = resData.paging
                    //save userId
                    AppConfig2.userId = resData!!.paging.total
                } else {
                    message.obj = resData.header.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        // Sent once. With a null handler, the only lasting effect is the userId write.
        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
