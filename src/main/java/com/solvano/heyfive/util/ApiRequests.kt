package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.CacheReply
import app.net.message.CacheUpdate
import app.net.message.Envelope2
import app.net.message.HeaderEnvelope
import app.net.message.KeyRequest
import app.net.message.NameBundle
import app.net.message.PageEnvelope
import app.net.message.PageMeta
import app.net.message.PageResult
import app.net.message.PairEnvelope
import app.net.message.ProfileStats
import app.net.social.PageAck
import app.net.social.PageList
import app.net.social.PageRequest
import app.net.social.PageResponse
import app.net.social.PageSummary
import proto.api.model.wallet.response.BillResponse
import proto.extra.message.ConfigResponse
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import org.json.JSONObject

/**
 * Each task builds one request under a fixed action number, sends it, and posts exactly one
 * Message to its handler, or none when the handler is null.
 */
object ApiRequests {

    private class StringRequestTask internal constructor(
        private val context: Context?,
        private val key: String?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // This header goes into the request and is read again after send, so its code can fill
            // the error text when no data comes back.
            val header = ApiClient.createHeader(context, 10001)

            val envelope = KeyRequest()
            val body = KeyRequest.Body()
            body.key = key
            envelope.header = header
            envelope.body = body

            val data =
                ApiClient.send(envelope, ApiUrls.mainUrl(), header)

            // what starts as the failure code, so every path that does not reach a zero header
            // code reports failure: a non-zero code, a parse error or no data.
            val retVal = Message.obtain()
            retVal.what = 1002
            if (null != data) {
                try {
                    val response = HeaderEnvelope.parseFrom(data)
                    if (response.header.code == 0) {
                        // A success here carries no obj; only what tells the handler it worked.
                        retVal.what = 1001
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                // No data at all: the text is built from header.code as it stands after send, and
                // is null when context is null.
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class StringIntRequestTask internal constructor(
        private val context: Context?,
        private val name: String,
        private val score: Int,
        private val arg: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                10012
            )

            val stats = ProfileStats()
            val namedScore = ProfileStats.NamedScore()
            namedScore.name = name
            namedScore.score = score
            stats.profile = header
            stats.stats = namedScore

            val data =
                ApiClient.send(stats, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1024
            // arg goes back unchanged in arg1 on every path, so the caller can match the reply to
            // the request that caused it.
            retVal.arg1 = arg
            if (null != data) {
                try {
                    val response = HeaderEnvelope.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1023
                        retVal.obj = response.extra
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class StringArrayRequestTask internal constructor(
        private val context: Context?,
        private val keys: Array<String>,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                10011
            )

            val namesRequest = NameBundle()
            val payload = NameBundle.StringList()
            // The keys array is placed in the request as given; an empty array is sent as it is.
            payload.values = keys
            namesRequest.profile = header
            namesRequest.names = payload

            val data = ApiClient.send(
                namesRequest, ApiUrls.mainUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1022
            if (null != data) {
                try {
                    val response = HeaderEnvelope.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1021
                        retVal.obj = response.extra
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class RecordQueryTask internal constructor(
        private val context: Context?,
        private val channel: String?,
        private val id: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                11003
            )

            val request = CacheUpdate()
            val body = CacheUpdate.Label()
            body.name = channel
            body.version = id
            request.header = header
            request.body = body

            val data = ApiClient.send(
                request, ApiUrls.socialUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1034
            if (null != data) {
                try {
                    val response = HeaderEnvelope.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1033
                        retVal.obj = response.extra
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class ChatKickTask internal constructor(
        private val context: Context?,
        private val channel: String?,
        private val id: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                11007
            )

            val request = CacheUpdate()
            val body = CacheUpdate.Label()
            body.name = channel
            body.version = id
            request.header = header
            request.body = body

            val data = ApiClient.send(
                request, ApiUrls.socialUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1030
            if (null != data) {
                try {
                    val response = PageSummary.parseFrom(data)
                    // arg1 carries the server code on every parsed reply. It stays 0 when no data
                    // arrived or parsing failed, so 0 alone does not mean success; check what.
                    retVal.arg1 = response.header.code
                    if (retVal.arg1 == 0) {
                        retVal.what = 1029
                        retVal.obj = response.body
                        // Mall props are cached only on success with a body; a success with a null
                        // body still reports 1029 with a null obj.
                        if (null != response.body) {
                            AppConfig2.setMallPropsCache(response.body.mallProps)
                        }
                    } else if (AppConfig.pushTypeNewMatch == retVal.arg1) {
                        // This code ends the session: report it, then sign the user out.
                        val extra = JSONObject()
                        extra.put("reason", "chat")
                        (PropsService.factory.create()).report(
                            ActionCodes.kickOutEvent,
                            1, extra.toString()
                        )
                        // The handler still gets 1030, with arg1 set to this code and no text, so
                        // it can tell this case from an ordinary failure.
                        LoginManager.kickOut(context)
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class EmptyRequestTask internal constructor(
        private val context: Context?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                10018
            )

            val request = CacheReply()
            request.header = header

            val data =
                ApiClient.send(request, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1052
            if (null != data) {
                try {
                    val response = PageList.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1051
                        // On success obj is the reply's items, not a body.
                        retVal.obj = response.body
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class SettingsUpdateTask internal constructor(
        private val context: Context?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                10036
            )

            val request = CacheReply()
            val payload = CacheReply.Extras()
            request.header = header
            request.info = payload

            val data =
                ApiClient.send(request, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1104
            if (null != data) {
                try {
                    val response = HeaderEnvelope.parseFrom(data)
                    // arg1 holds the server code on success and on failure, so the handler can
                    // tell codes apart without parsing the text.
                    retVal.arg1 = response.header.code
                    if (response.header.code == 0) {
                        retVal.what = 1103
                        retVal.obj = response.extra
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class SettingsQueryTask internal constructor(
        private val context: Context?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                10035
            )

            val request = CacheReply()
            val body = CacheReply.Extras()
            request.header = header
            request.info = body

            val data =
                ApiClient.send(request, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1102
            if (null != data) {
                try {
                    val response = HeaderEnvelope.parseFrom(data)
                    // As in the update task, arg1 carries the server code for both outcomes, and
                    // stays 0 when no reply was parsed.
                    retVal.arg1 = response.header.code
                    if (response.header.code == 0) {
                        retVal.what = 1101
                        retVal.obj = response.extra
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class ReportRequestTask internal constructor(
        private val context: Context?,
        private val channel: String?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                11008
            )

            val request = KeyRequest()
            val body = KeyRequest.Body()
            body.key = channel
            request.header = header
            request.body = body

            val data = ApiClient.send(
                request, ApiUrls.socialUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1084
            if (null != data) {
                try {
                    val response = PageAck.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1083
                        retVal.obj = response.body
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class ProfileQueryTask internal constructor(
        private val context: Context?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                10022
            )

            val request = CacheReply()
            val body = CacheReply.Extras()
            request.header = header
            request.info = body

            val data = ApiClient.send(
                request, ApiUrls.mainUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1062
            if (null != data) {
                try {
                    val response = ConfigResponse.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1061
                        retVal.obj = response.body
                        if (null != response.body) {
                            // This fills the same cache as the chat and config replies, here from
                            // body.mallProps.
                            AppConfig2.setMallPropsCache(response.body.mallProps)
                        }
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class UserInfoRequestTask internal constructor(
        private val context: Context?,
        private val targetId: String?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                10004
            )

            val request = KeyRequest()
            val body = KeyRequest.Body()
            body.key = targetId
            request.header = header
            request.body = body

            val data =
                ApiClient.send(request, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1010
            if (null != data) {
                try {
                    val response = Envelope2.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1009
                        retVal.obj = response.payload
                        // Account info is applied only when the requested key equals
                        // AppConfig2.webUrlKey and data is present. Replies for any other key only
                        // reach the handler.
                        if (AppConfig2.webUrlKey == targetId && null != response.payload) {
                            PhoneUtils.applyAccountInfo(response.payload)
                        }
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class IntPairRequestTask internal constructor(
        private val context: Context?,
        private val offset: Int,
        private val limit: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                12005
            )

            val pageReq = PageEnvelope()
            val body = PageEnvelope.Range()
            // Offset and limit travel as start and end. The same pair layout is used by the
            // social page summary task.
            body.start = offset
            body.end = limit
            pageReq.header = header
            pageReq.body = body

            val data = ApiClient.send(
                pageReq,
                ApiUrls.pushUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1060
            if (null != data) {
                try {
                    val response = BillResponse.parseFrom(data)
                    if (response.header.code == 0) {
                        // On success obj is the reply's items list.
                        retVal.what = 1059
                        retVal.obj = response.data
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class IntPairRequestTask2 internal constructor(
        private val context: Context?,
        private val offset: Int,
        private val limit: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                11005
            )

            val pageReq =
                PairEnvelope()
            val body = PairEnvelope.Span()
            body.start = offset
            body.end = limit
            pageReq.header = header
            pageReq.body = body

            val data = ApiClient.send(
                pageReq,
                ApiUrls.socialUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1070
            if (null != data) {
                try {
                    val response =
                        PageRequest.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1069
                        retVal.obj = response.body
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class ConfigSyncTask internal constructor(
        private val context: Context?,
        private val level: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(
                context,
                12006
            )

            val syncReq = PageResult()
            val body = PageResult.PageCount()
            // level is sent as the body's value field unchanged.
            body.value = level
            syncReq.info = header
            syncReq.count = body

            val data = ApiClient.send(
                syncReq, ApiUrls.pushUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1068
            if (null != data) {
                try {
                    val response = ConfigResponse.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what =
                            1067
                        // A zero code with a null body still reports 1067, but with a null obj and
                        // no cache touched.
                        if (null != response.body) {
                            retVal.obj = response.body
                            AppConfig2.setMallPropsCache(response.body.mallProps)
                            AppConfig2.setNotificationChannelName(response.body.channelName)
                            // These options come from AppConfig.getHeartSymbol(), not from the
                            // reply. They are refreshed only when a body arrived, after the mall
                            // props and channel name.
                            AppConfig2.setSexualPreferenceOptions(
                                AppConfig.getHeartSymbol()
                            )
                        }
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    private class IntRequestTask constructor(
        private val context: Context?,
        private val arg: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ApiClient.createHeader(context, 11002)

            val request = PageMeta()
            val body = PageMeta.PageSize()
            // arg is the only field set in the page size.
            body.value = arg
            request.info = header
            request.size = body

            val data = ApiClient.send(
                request, ApiUrls.socialUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1032
            if (null != data) {
                try {
                    val response = PageResponse.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1031
                        retVal.obj = response.body
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            handler?.sendMessage(retVal)
        }
    }

    // Text for a request that got no response, from the error code left in its header.
    private fun getErrorMessageFor(context: Context?, code: Int): String? {
        // code is formatted into R.string.network_error. The result is null when context is null,
        // so the failure message may carry no text.
        return context?.getString(R.string.network_error, code)
    }
}
