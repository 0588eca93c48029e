/*
 * Runnable that submits a registration to the chat server under request type 13005, with type,
 * name, email, phone and code carried in a RegisterInfo body. The reply is read as a
 * HeaderEnvelope. Code 0 yields message 1063 with the envelope's extra, and any other code yields
 * 1064 with the server's message. When there is no response, obj is an error text looked up from
 * the header's code. The message is delivered only when a handler was passed.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.api.chat.message.RegisterRequest
import app.net.message.HeaderEnvelope
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

class RegisterTask(private val context: Context, private val type: Int, private val name: String, private val email: String, private val phone: String, private val code: String, private val handler: Handler?) : Runnable{
    override fun run() {
        // create header
        val header = ProtoHttpClient.buildHeader(context, 13005)
        val request = RegisterRequest()
        val query = RegisterRequest.RegisterInfo()
        query.type = type
        query.name = name
        query.email = email
        query.phone = phone
        query.code = code
        // create req body
        request.header = header
        request.body = query

        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.chatUrl(), header)

        // process response
        val message = Message.obtain()
        // This is set before sending, so a reply that fails to parse still goes out as 1064 with
        // obj left unset.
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

        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
