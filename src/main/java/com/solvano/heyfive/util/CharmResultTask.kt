/*
 * A Runnable that performs one request and response exchange and reports it as an
 * android.os.Message. run builds a 10009 header, pairs it with an empty Ack body, sends it through
 * ProtoHttpClient and parses the bytes as AccountResponse. On a zero code it copies the phone, and
 * possibly an account state, into AppConfig2 before posting. The whole exchange runs synchronously
 * on whichever thread executes run.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.api.main.message.AccountResponse
import app.net.message.EmptyEnvelope
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.config.AppConfig2

/**
 * Fetches the latest charm test's result with an empty body under request type 10009. It replies
 * 1017 on success and 1018 otherwise.
 */
class CharmResultTask(private val context: Context, private val handler: Handler?) : Runnable {

    override fun run() {
        // The same header is reused below to derive the network error text from its code.
        val header = ProtoHttpClient.buildHeader(context, 10009)
        val request = EmptyEnvelope()
        val query = EmptyEnvelope.Ack()

        request.header = header
        request.body = query

        // send request
        val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.mainUrl(), header)

        // process response
        val message = Message.obtain()
        // Stays 1018 unless the header code is exactly 0. A parse error leaves obj null.
        message.what = 1018
        if (response != null) {
            try {
                val resData = AccountResponse.parseFrom(response)
                if (resData.header.code == 0) {
                    // success
                    message.what = 1017
                    // obj may be a null body, and handlers get 1017 either way.
                    message.obj = resData.body

                    if (resData.body != null) {
                        // The phone is saved before handler is told, so a handler reading
                        // AppConfig2 sees the new value.
                        AppConfig2.phone = resData.body.phone
                        // A false flag leaves whatever account type was stored before.
                        if (resData.body.needVerify) {
                            AppConfig2.accountState = 2
                        }
                    }
                } else {
                    // failed
                    message.obj = resData.header.message
                }

            } catch (e: InvalidProtocolBufferNanoException) {
                // Swallowed after logging, so the handler still receives a reply.
                e.printStackTrace()
            }

        } else {
            // network issue
            message.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
        }

        // With a null handler, the AppConfig2 writes above are the only effect.
        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }
}
