/*
 * Runnable that uploads a list of MarkBean to the chat server under request type 13001, converting
 * the list into a MarkReport body with ApiRequests.instance.toMarkArray. A HeaderEnvelope reply
 * maps to 1063 with extra on code 0, or to 1064 otherwise, the same codes RegisterTask uses. On
 * any outcome other than success, the whole list is stored through DatabaseManager before the
 * handler is notified, so marks that did not reach the server remain on the device.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.HeaderEnvelope
import proto.nano.api.common.msg.MarkReport
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.bean.MarkBean
import com.solvano.heyfive.db.DatabaseManager

class UploadListTask(private val context: Context, private val list: ArrayList<MarkBean>, private val handler: Handler?): Runnable {

    override fun run() {
        // create header
        val header = ProtoHttpClient.buildHeader(context, 13001)
        val request = MarkReport()
        val body = MarkReport.Body()
        val marks = ApiRequests.instance.toMarkArray(list)
        // create body
        body.marks = marks

        request.header = header
        request.body = body
        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.chatUrl(), header)

        // process response
        val message = Message.obtain()
        // Starting at 1064 lets the save check below catch every non-success path: no response, a
        // non-zero code, or an unparseable reply.
        message.what = 1064

        if (response != null) {
            try {
                val resData = HeaderEnvelope.parseFrom(response)
                if (resData.header.code == 0) {
                    // success
                    message.what = 1063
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

        // For example, a reply with header code 5 leaves what at 1064, so every entry of the list
        // is saved. Only code 0 skips the save.
        if(message.what == 1064) {
            // not uploaded, keep the list in the local db
            val db = DatabaseManager.getInstance(context)
            db.save(list)
        }

        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
