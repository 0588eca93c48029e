package com.solvano.heyfive.util

import android.content.Context
import com.blankj.utilcode.util.b_2
import com.client.protocol.common.Header
import com.google.protobuf.nano.MessageNano
import com.solvano.heyfive.config.AppConfig2
import e.a0
import e.u
import e.w
import e.z
import java.util.concurrent.TimeUnit

object ProtoHttpClient {

    private val client = w.b_2().run {
        a(20L, TimeUnit.SECONDS)
        c(30L, TimeUnit.SECONDS)
        b(15L, TimeUnit.SECONDS)
        a()
    }

    private var cmdIdHeader = "cmdId"
    private var timestampHeader = "timestamp"

    fun buildHeader(context: Context, cmdId: Int) = Header().apply {
        this.session = AppConfig2.sessionId
        this.userKey = AppConfig2.userKey
        this.cmdId = cmdId
        this.release = b_2.a()
        this.platform = 1
        this.channel = PhoneUtils.instance.getUmengChannel(context)
    }

    fun send(params: MessageNano, url: String, request: Header): ByteArray? {
        try {

            val requestBuilder = z.a_2()
                .a(cmdIdHeader, request.cmdId.toString())
                .a(timestampHeader, "${System.currentTimeMillis()}")

            val body = a0.a(u.b("application/octet-stream"), MessageNano.toByteArray(params))

            requestBuilder.b(url)
            requestBuilder.b(body)

            val response = client.a(requestBuilder.a()).execute()

            if (response.f()) {
                return response.a()!!.bytes()
            }

            return null
        } catch (e: Exception) {
            e.printStackTrace()

            return null
        }
    }

}
