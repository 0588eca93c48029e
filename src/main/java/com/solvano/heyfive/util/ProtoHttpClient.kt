/*
 * Sends protobuf-nano messages to the server as raw POST bodies over one shared OkHttp client.
 * buildHeader fills a Header from the current session, user key, release, platform and channel.
 * send posts the serialized params with the header's cmdId and the current time as HTTP headers
 * and returns the response bytes on success. On failure send returns null and writes either the
 * HTTP status or one of the negative error codes into the Header's code, so a caller reads
 * request.code after getting null.
 */
package com.solvano.heyfive.util

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.client.protocol.common.Header
import com.google.protobuf.nano.MessageNano
import com.solvano.heyfive.config.AppConfig2
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.EOFException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

object ProtoHttpClient {

    // Error codes send() leaves in the request header's code when no response body comes back.
    const val ERROR_CONNECT_TIMEOUT = -1
    const val ERROR_READ_FAIL = -2
    const val ERROR_UNKNOWN_HOST = -3
    const val ERROR_EOF = -4

    /**
     * Built once and shared by all calls: 20 s to connect, 30 s to write and 15 s to read.
     */
    private val client = OkHttpClient.Builder().run {
        connectTimeout(20L, TimeUnit.SECONDS)
        writeTimeout(30L, TimeUnit.SECONDS)
        readTimeout(15L, TimeUnit.SECONDS)
        build()
    }

    private var cmdIdHeader = "cmdId"
    private var timestampHeader = "timestamp"

    fun buildHeader(context: Context?, cmdId: Int) = Header().apply {
        this.session = AppConfig2.sessionId
        this.userKey = AppConfig2.userKey
        this.cmdId = cmdId
        this.release = AppUtils.getAppVersionCode()
        this.platform = 1
        // The context parameter is nullable, but a null here throws a NullPointerException from
        // !!.
        this.channel = PhoneUtils.instance.getUmengChannel(context!!)
    }

    fun send(params: MessageNano, url: String, request: Header): ByteArray? {
        try {

            // Of the Header's fields, only cmdId is sent by this method, as an HTTP header beside
            // the timestamp.
            val requestBuilder = Request.Builder()
                .addHeader(cmdIdHeader, request.cmdId.toString())
                .addHeader(timestampHeader, "${System.currentTimeMillis()}")

            val body = RequestBody.create(MediaType.parse("application/octet-stream"), MessageNano.toByteArray(params))

            requestBuilder.url(url)
            requestBuilder.post(body)

            // execute() is synchronous, so send blocks its caller until a response arrives or a
            // timeout fires.
            val response = client.newCall(requestBuilder.build()).execute()

            if (response.isSuccessful) {
                return response.body()!!.bytes()
            }
            // A non-2xx reply leaves its HTTP status, for example 500, in the code; the negative
            // constants cannot collide with HTTP statuses.
            request.code = response.code()

            return null
        } catch (e: Exception) {
            e.printStackTrace()
            // Any SocketTimeoutException maps to ERROR_CONNECT_TIMEOUT, including one from the
            // read timeout, and every other exception maps to ERROR_READ_FAIL, among them a
            // serialization failure or the NullPointerException from a successful reply with no
            // body.
            request.code = when (e) {
                is SocketTimeoutException -> ERROR_CONNECT_TIMEOUT
                is UnknownHostException -> ERROR_UNKNOWN_HOST
                is EOFException -> ERROR_EOF
                else -> ERROR_READ_FAIL
            }

            return null
        }
    }

}
