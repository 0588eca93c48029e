package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.proto.detail.api.ItemActionResponse
import app.net.message.CacheReply
import app.net.message.CacheRequest2
import app.net.message.HeaderEnvelope
import app.net.message.PageEnvelope
import app.net.message.Query
import app.net.message.Response2
import proto.api.model.wallet.response.PurchaseResponse
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2

class ApiRequests {

    /**
     * Asks for the user record with request code 10015. It posts what 1037 with the payload when
     * the server code is 0, and 1038 in every other case.
     */
    internal class UserInfoTask(private val context: Context, private val handler: Handler?) : Runnable {

        override fun run() {
            val header = ApiClient.buildHeader(context, 10015)
            val request = Query()
            val query = Query.Ack()
            request.info = header
            request.ack = query

            val responseBytes = ApiClient.send(request, ApiUrls.ServerConfig.messageServerUrl(), header)

            // The message starts out as the failure case and changes only on a server code of 0.
            // If parsing fails, what stays 1038 and obj stays null.
            val response = Message.obtain()
            response.what = 1038
            if (responseBytes != null) {
                try {
                    val userResponse = CacheRequest2.parseFrom(responseBytes)
                    if (userResponse.entry.code == 0) {
                        response.what = 1037
                        response.obj = userResponse.payload
                        // The user id is saved before the message is posted, so the handler can
                        // already read it.
                        AppConfig2.setUserId(userResponse.payload.userId)
                    } else {
                        response.obj = userResponse.entry.message
                    }

                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }

            } else {
                // No bytes came back, so the error text is picked from header.code. See
                // getErrorMessageFor for the mapping.
                response.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
            }

            // If handler is null, the result is dropped. The other tasks behave the same way.
            handler?.sendMessage(response)
        }
    }

    /**
     * Fetches server config with request code 10034. It posts 1091 on success and 1092 on failure.
     */
    internal class ConfigFetchTask(private val context: Context, private val handler: Handler?) : Runnable {

        override fun run() {
            val header = ApiClient.buildHeader(context, 10034)
            val request = CacheReply()
            val queryParams = CacheReply.Extras()
            request.header = header
            request.info = queryParams

            val responseBytes = ApiClient.send(request, ApiUrls.ServerConfig.messageServerUrl(), header)

            val response = Message.obtain()
            response.what = 1092
            if (responseBytes != null) {
                try {
                    val userResponse = Response2.parseFrom(responseBytes)
                    // arg1 holds the server code in both branches. If parsing fails, arg1 stays 0
                    // even though what is 1092.
                    response.arg1 = userResponse.header.code
                    if (response.arg1 == 0) {
                        response.what = 1091
                        response.obj = userResponse.payload
                        // The payload can be null even when the code is 0. In that case obj is
                        // null and AppConfig2 keeps its old values.
                        userResponse.payload?.let {
                            AppConfig2.setVersion(it.version)
                            AppConfig2.setHost(it.host)
                            AppConfig2.setDomain(it.domain)
                            AppConfig2.setPort(it.port)
                        }
                    } else {
                        response.obj = userResponse.header.message
                    }

                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }

            } else {
                response.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
            }

            handler?.sendMessage(response)
        }
    }

    /**
     * Fetches details with request code 12001. It posts 1049 on success and 1050 on failure, and
     * saves versionCode when a payload is present.
     */
    internal class DetailFetchTask(private val context: Context, private val handler: Handler?) : Runnable {

        override fun run() {
            val header = ApiClient.buildHeader(context, 12001)
            val request = CacheReply()
            val queryParams = CacheReply.Extras()
            request.header = header
            request.info = queryParams

            val responseBytes = ApiClient.send(request, ApiUrls.ServerConfig.detailServerUrl(), header)

            val response = Message.obtain()
            response.what = 1050
            if (responseBytes != null) {
                try {
                    val userResponse = PurchaseResponse.parseFrom(responseBytes)
                    if (userResponse.header.code == 0) {
                        response.what = 1049
                        response.obj = userResponse.payload
                        userResponse.payload?.let {
                            AppConfig2.setVersionCode(it.versionCode)
                        }
                    } else {
                        response.obj = userResponse.header.message
                    }

                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }

            } else {
                response.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
            }

            handler?.sendMessage(response)
        }
    }

    /**
     * Queries one item with code 13003 against the item server. It posts 1087 on success and 1088
     * on failure.
     */
    internal class ItemQueryTask(private val context: Context, private val id: Int, private val value: Int, private val handler: Handler?) : Runnable {

        override fun run() {
            val header = ApiClient.buildHeader(context, 13003)
            val request = PageEnvelope()
            val params = PageEnvelope.Range()
            params.start = id
            params.end = value
            request.header = header
            request.body = params

            val responseBytes = ApiClient.send(request, ApiUrls.ServerConfig.itemServerUrl(), header)

            val response = Message.obtain()
            response.what = 1088
            if (responseBytes != null) {
                try {
                    val userResponse = HeaderEnvelope.parseFrom(responseBytes)
                    if (userResponse.header.code == 0) {
                        response.what = 1087
                        response.obj = userResponse.extra
                    } else {
                        response.obj = userResponse.header.message
                    }

                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }

            } else {
                response.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
            }

            handler?.sendMessage(response)
        }
    }

    /**
     * Runs an action on one item with code 12003 against the detail server. It posts 1053 on
     * success and 1054 on failure.
     */
    internal class ItemActionTask(private val context: Context, private val id: Int, private val value: Int, private val handler: Handler?) : Runnable {

        override fun run() {
            val header = ApiClient.buildHeader(context, 12003)
            val request = PageEnvelope()
            val params = PageEnvelope.Range()
            params.start = id
            params.end = value
            request.header = header
            request.body = params

            val responseBytes = ApiClient.send(request, ApiUrls.ServerConfig.detailServerUrl(), header)

            val response = Message.obtain()
            response.what = 1054
            // The item id is set before the outcome is known, so the receiver can match every
            // reply, success or failure, to its item.
            response.arg1 = id
            if (responseBytes != null) {
                try {
                    val userResponse = ItemActionResponse.parseFrom(responseBytes)
                    if (userResponse.header.code == 0) {
                        response.what = 1053
                        response.obj = userResponse.payload
                    } else {
                        response.obj = userResponse.header.message
                    }

                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                response.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, header.code)
            }

            handler?.sendMessage(response)
        }
    }

    companion object {

        private val instance = ApiRequests()

        /**
         * -2 and -3 each get their own text. Every other value falls back to the generic host
         * error.
         */
        fun getErrorMessageFor(apiRequests: ApiRequests, context: Context, what: Int): String {
            if (what == -2) {
                return context.resources.getString(R.string.string_id_error_net_unknown)
            } else if (what == -3) {
                return context.resources.getString(R.string.string_id_error_net_unknown_host)
            }
            return context.resources.getString(R.string.string_id_error_net_host)
        }
    }

}
