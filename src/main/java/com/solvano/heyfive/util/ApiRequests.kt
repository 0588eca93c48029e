/*
 * Sends numbered protobuf requests to the app's servers on background threads and reports each
 * outcome to a Handler as an Android Message. Each public fetch or submit method wraps its
 * arguments in a Runnable task and hands it to AppExecutor. The task builds a header with
 * ProtoHttpClient.buildHeader for its request code, attaches a body, posts synchronously to one of
 * the ApiUrls endpoints and parses the returned bytes into a reply type. A server code of 0
 * switches the message to its success what value; other codes carry the server's message text, and
 * a missing response carries locally built error text whose helper differs by task group. Several
 * tasks write reply fields into AppConfig2 on the worker thread before sending, while
 * checkHighScoreFreeUsed and fetchUserToken block the caller and throw RuntimeException on any
 * outcome but code 0.
 */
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
import app.net.api.main.message.LoginResponse
import app.net.message.CacheConfig
import app.net.message.CacheRequest
import app.net.message.CacheResponse
import app.net.message.CacheUpdate2
import app.net.message.CharmHistoryMessage
import app.net.message.CharmRewardResponse
import app.net.message.PageQuery
import app.net.message.RegisterRequest
import app.net.message.Response
import app.net.message.Snapshot
import proto.nano.api.user.msg.SettingsUpdateRequest
import app.net.proto.detail.api.ItemActionResponse
import app.net.message.CacheRequest2
import app.net.message.Query
import app.net.message.Response2
import proto.api.model.wallet.response.PurchaseResponse
import com.blankj.utilcode.util.NetworkUtils
import com.solvano.base.util.CommonUtil
import com.solvano.base.util.EmptyUtils
import com.solvano.heyfive.bean.MarkBean
import proto.nano.api.account.msg.AccountRequest
import proto.nano.api.account.msg.AccountResponse
import proto.nano.api.common.msg.MarkReport
import proto.nano.api.common.msg.SettingsResponse
import app.net.message.CacheQuery
import app.net.message.EmptyPageEnvelope
import app.net.message.Record

object ApiRequests {

    // Callers reach the same object as ApiRequests.x and ApiRequests.instance.x.
    val instance = this

    /**
     * Posts a KeyRequest with code 10001 and the given key to mainUrl, and parses the reply as a
     * HeaderEnvelope whose status is all that is used. Success sends what 1001 with obj null, and
     * a server error sends 1002 with the server's message. LocationReportTask uses the same
     * request code and the same 1001 and 1002 values, so a handler serving both cannot tell them
     * apart by what alone. sendVerifyCode is the entry point and passes the telephone number as
     * the key.
     */
    private class VerifyCodeTask internal constructor(
        private val context: Context?,
        private val key: String?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // The header is built before the envelope because send receives it alongside the
            // envelope. Its code field is read again after send when no bytes come back, to choose
            // the error text.
            val header = ProtoHttpClient.buildHeader(context, 10001)

            val envelope = KeyRequest()
            val body = KeyRequest.Body()
            body.key = key
            envelope.header = header
            envelope.body = body

            val data =
                ProtoHttpClient.send(envelope, ApiUrls.mainUrl(), header)

            // what starts at the failure value 1002 and is raised to 1001 only by a parsed reply
            // with header code 0. A parse exception is printed, and the message still goes out
            // with 1002 and obj null.
            val retVal = Message.obtain()
            retVal.what = 1002
            if (null != data) {
                try {
                    val response = HeaderEnvelope.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1001
                    } else {
                        retVal.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } else {
                // With no bytes, obj gets the network_error text formatted with header.code. A
                // null context gives null here, so obj can be null even on this path.
                retVal.obj = getErrorMessageFor(context, header.code)
            }
            // With a null handler the result is simply dropped. No other part of this object
            // observes it.
            handler?.sendMessage(retVal)
        }
    }

    /**
     * Sends ProfileStats with code 10012 to mainUrl, using the target name and the score. Success
     * sends 1023 with response.extra and failure sends 1024. BlockStateTask sends the same code
     * with the same what values, but to the user API URL, and it sets arg1 only on success.
     */
    private class BlockStateAtPositionTask internal constructor(
        private val context: Context?,
        private val name: String,
        private val score: Int,
        private val arg: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                10012
            )

            val stats = ProfileStats()
            val namedScore = ProfileStats.NamedScore()
            namedScore.name = name
            namedScore.score = score
            // ProfileStats carries the header in its profile field and the body in stats, unlike
            // envelopes that use header and body.
            stats.profile = header
            stats.stats = namedScore

            val data =
                ProtoHttpClient.send(stats, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1024
            // arg1 is set before the request, so every outcome, including a dropped connection,
            // echoes the caller's position. For example, unblockUser with position 4 always
            // reaches the handler with arg1 4.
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

    /**
     * Sends the whole key array in one NameBundle with code 10011 to mainUrl. A single 1021 or
     * 1022 message covers every key, so the handler learns no per-key result. An empty array is
     * passed through as it is.
     */
    private class RemoveHighScoreUsersTask internal constructor(
        private val context: Context?,
        private val keys: Array<String>,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                10011
            )

            val namesRequest = NameBundle()
            val payload = NameBundle.StringList()
            // The array is assigned by reference, so the payload holds the caller's array itself
            // and not a copy.
            payload.values = keys
            namesRequest.profile = header
            namesRequest.names = payload

            val data = ProtoHttpClient.send(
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

    /**
     * Sends CacheUpdate with code 11003 to socialUrl, with channel as the label name and id as its
     * version. fetchUserTimeline and removeChatUser reach this task. Success sends 1033 with
     * response.extra, and failure sends 1034. OpenChatTask builds an identical body but sends code
     * 11007 and parses a different reply type.
     */
    private class RecordQueryTask internal constructor(
        private val context: Context?,
        private val channel: String?,
        private val id: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                11003
            )

            // Example: removeChatUser with key "k" and type 2 sends a label whose name is "k" and
            // whose version is 2.
            val request = CacheUpdate()
            val body = CacheUpdate.Label()
            body.name = channel
            body.version = id
            request.header = header
            request.body = body

            val data = ProtoHttpClient.send(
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

    /**
     * Sends CacheUpdate with code 11007 to socialUrl and parses the reply as PageSummary. On
     * success the body becomes obj, and when it is present its mallProps refresh the AppConfig2
     * cache before the message goes out. The code AppConfig.pushTypeNewMatch ends the session
     * instead of showing a message. openOrUnlockChat reaches this task, with actionType as the
     * label version, which is 0 in the short overload.
     */
    private class OpenChatTask internal constructor(
        private val context: Context?,
        private val channel: String?,
        private val id: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                11007
            )

            val request = CacheUpdate()
            val body = CacheUpdate.Label()
            body.name = channel
            body.version = id
            request.header = header
            request.body = body

            val data = ProtoHttpClient.send(
                request, ApiUrls.socialUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1030
            if (null != data) {
                try {
                    val response = PageSummary.parseFrom(data)
                    // arg1 holds the server code only for a parsed reply. With no bytes arg1 stays
                    // 0 while what stays 1030, so a handler must read what as well as arg1 to
                    // decide success.
                    retVal.arg1 = response.header.code
                    if (retVal.arg1 == 0) {
                        retVal.what = 1029
                        retVal.obj = response.body
                        if (null != response.body) {
                            AppConfig2.setMallPropsCache(response.body.mallProps)
                        }
                    } else if (AppConfig.pushTypeNewMatch == retVal.arg1) {
                        // This code ends the session: report it, then sign the user out.
                        val extra = JSONObject()
                        // The reason value "chat" marks the kick-out report as coming from this
                        // request. The same report shape is used with other reasons in the pay
                        // branches further on.
                        extra.put("reason", "chat")
                        (PropsService.factory.create()).report(
                            ActionCodes.kickOutEvent,
                            1, extra.toString()
                        )
                        // In this branch what stays 1030 and obj stays null, and the message is
                        // still sent after the sign-out call returns.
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

    /**
     * Fetches the blocked list with code 10018 to mainUrl, sending a CacheReply that holds only
     * the header. Success sends 1051 with the PageList body and failure sends 1052. RankListTask
     * parses the same reply type from a different request.
     */
    private class BlockedUsersTask internal constructor(
        private val context: Context?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                10018
            )

            val request = CacheReply()
            // Only the header is set here, while the settings and check-in tasks also attach an
            // empty Extras.
            request.header = header

            val data =
                ProtoHttpClient.send(request, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1052
            if (null != data) {
                try {
                    val response = PageList.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1051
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

    /**
     * Sends code 10036 with an empty Extras to mainUrl and reports 1103 on success or 1104 on
     * failure. fetchHeader runs this task. SettingsQueryTask builds the same request with code
     * 10035.
     */
    private class SettingsUpdateTask internal constructor(
        private val context: Context?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                10036
            )

            val request = CacheReply()
            val payload = CacheReply.Extras()
            request.header = header
            request.info = payload

            val data =
                ProtoHttpClient.send(request, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1104
            if (null != data) {
                try {
                    val response = HeaderEnvelope.parseFrom(data)
                    // arg1 takes the server code before the branch, so both success and server
                    // failure carry it. Only a missing response leaves it at 0.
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

    /**
     * Sends code 10035 with an empty Extras to mainUrl and reports 1101 with response.extra on
     * success or 1102 otherwise. It shares its request shape and its arg1 handling with
     * SettingsUpdateTask, and only the request code and what values differ.
     */
    private class SettingsQueryTask internal constructor(
        private val context: Context?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                10035
            )

            val request = CacheReply()
            val body = CacheReply.Extras()
            request.header = header
            request.info = body

            val data =
                ProtoHttpClient.send(request, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1102
            if (null != data) {
                try {
                    val response = HeaderEnvelope.parseFrom(data)
                    // The server code is copied into arg1 for every parsed reply, for example 0 on
                    // success or the non-zero code on a server error.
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

    /**
     * Reports a conversation's first message with a KeyRequest whose key is the conversation id,
     * sent with code 11008 to socialUrl. The reply is a PageAck. Its body becomes obj on success
     * (1083), and every other outcome sends 1084.
     */
    private class FirstMessageSentTask internal constructor(
        private val context: Context?,
        private val channel: String?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                11008
            )

            val request = KeyRequest()
            val body = KeyRequest.Body()
            body.key = channel
            request.header = header
            request.body = body

            val data = ProtoHttpClient.send(
                request, ApiUrls.socialUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1084
            if (null != data) {
                try {
                    // PageAck is a reply type distinct from the HeaderEnvelope used by most tasks,
                    // so obj here holds a PageAck body.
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

    /**
     * Posts code 10022 with an empty Extras to mainUrl and parses a ConfigResponse. Success sends
     * 1061 with the body. The mall props cache is refreshed only when a body is present, on this
     * worker thread and before the message is sent. Failure sends 1062.
     */
    private class DailyCheckInTask internal constructor(
        private val context: Context?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                10022
            )

            val request = CacheReply()
            val body = CacheReply.Extras()
            request.header = header
            request.info = body

            val data = ProtoHttpClient.send(
                request, ApiUrls.mainUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1062
            if (null != data) {
                try {
                    // ConfigResponse is the same reply type SuperShowPurchaseTask parses, and both
                    // read mallProps from its body.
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

    /**
     * Fetches one user's record with a KeyRequest and code 10004 to mainUrl, and parses an
     * Envelope2. Success sends 1009 with the payload and failure sends 1010. CoinEditTask uses the
     * same code and what values, so a handler serving both cannot tell them apart by what.
     */
    private class UserInfoRequestTask internal constructor(
        private val context: Context?,
        private val targetId: String?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                10004
            )

            val request = KeyRequest()
            val body = KeyRequest.Body()
            body.key = targetId
            request.header = header
            request.body = body

            val data =
                ProtoHttpClient.send(request, ApiUrls.mainUrl(), header)

            val retVal = Message.obtain()
            retVal.what = 1010
            if (null != data) {
                try {
                    // Envelope2 keeps its data in payload rather than in body or extra.
                    val response = Envelope2.parseFrom(data)
                    if (response.header.code == 0) {
                        retVal.what = 1009
                        retVal.obj = response.payload
                        // Account info is applied only when the requested key equals
                        // AppConfig2.userKey and data is present. Replies for any other key only
                        // reach the handler.
                        if (AppConfig2.userKey == targetId && null != response.payload) {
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

    /**
     * Requests a page of bills with code 12005 to pushUrl. fetchBills passes page as offset and
     * pageSize as limit. For page 2 and pageSize 20 the request carries start 2 and end 20.
     * Success sends 1059 with response.data, and failure sends 1060.
     */
    private class BillListTask internal constructor(
        private val context: Context?,
        private val offset: Int,
        private val limit: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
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

            val data = ProtoHttpClient.send(
                pageReq,
                ApiUrls.pushUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1060
            if (null != data) {
                try {
                    val response = BillResponse.parseFrom(data)
                    if (response.header.code == 0) {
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

    /**
     * Requests code 11005 from socialUrl with a PairEnvelope span. fetchDailyReport passes
     * reportId as offset and page as limit, so reportId 7 and page 1 travel as start 7 and end 1.
     * The PageRequest body reaches the handler with 1069, and failure sends 1070.
     */
    private class DailyReportTask internal constructor(
        private val context: Context?,
        private val offset: Int,
        private val limit: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                11005
            )

            val pageReq =
                PairEnvelope()
            val body = PairEnvelope.Span()
            // start and end are written in that order on the span, and nothing checks that start
            // is below end.
            body.start = offset
            body.end = limit
            pageReq.header = header
            pageReq.body = body

            val data = ProtoHttpClient.send(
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

    /**
     * Sends code 12006 to pushUrl with level as the single count value, and parses a
     * ConfigResponse. A code-0 reply always switches what to 1067, but obj and the AppConfig2
     * writes happen only when a body is present. A success without a body therefore arrives as
     * 1067 with obj null.
     */
    private class SuperShowPurchaseTask internal constructor(
        private val context: Context?,
        private val level: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(
                context,
                12006
            )

            val syncReq = PageResult()
            val body = PageResult.PageCount()
            // level is sent as the body's value field unchanged.
            body.value = level
            syncReq.info = header
            syncReq.count = body

            val data = ProtoHttpClient.send(
                syncReq, ApiUrls.pushUrl(), header
            )

            val retVal = Message.obtain()
            retVal.what = 1068
            if (null != data) {
                try {
                    val response = ConfigResponse.parseFrom(data)
                    if (response.header.code == 0) {
                        // what switches to 1067 before the body check, so success is decided by
                        // the server code alone.
                        retVal.what =
                            1067
                        // The mall props cache and the notification channel name are written from
                        // the body before the message is sent, so the handler already sees them.
                        if (null != response.body) {
                            retVal.obj = response.body
                            AppConfig2.setMallPropsCache(response.body.mallProps)
                            AppConfig2.notificationChannelName = response.body.channelName
                            // These options come from AppConfig.heartSymbol, not from the
                            // reply. They are refreshed only when a body arrived, after the mall
                            // props and channel name.
                            AppConfig2.sexualPreferenceOptions =
                                AppConfig.heartSymbol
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

    /**
     * Sends code 11002 to socialUrl with a PageMeta whose page size holds arg. fetchAlbum passes
     * its type there. Success sends 1031 with the PageResponse body, and failure sends 1032.
     */
    private class IntRequestTask constructor(
        private val context: Context?,
        private val arg: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val header = ProtoHttpClient.buildHeader(context, 11002)

            val request = PageMeta()
            val body = PageMeta.PageSize()
            // arg is the only field set in the page size.
            body.value = arg
            // PageMeta carries the header in info and the body in size. RankListTask and
            // IntRequestTask2 build the same envelope with other request codes.
            request.info = header
            request.size = body

            val data = ProtoHttpClient.send(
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
        // The code is formatted into the network_error resource, so a header code of -3 shows up
        // as -3 in the text. A null context returns null, and the message then carries obj null.
        return context?.getString(R.string.network_error, code)
    }

    /**
     * API请求工具类
     * 集中管理所有网络请求，提供统一的请求方法
     */
    
    /**
     * 获取错误消息
     */
    private fun getErrorMessageFor2(context: Context, errorCode: Int): String {
        // Maps ProtoHttpClient's failure constants to text. A connect timeout, a read failure and
        // an unknown host each get their own string, while EOF and every other value share the
        // generic request-failed string. The public task classes use this mapping for a missing
        // response.
        return when (errorCode) {
            ProtoHttpClient.ERROR_CONNECT_TIMEOUT -> 
                context.getString(R.string.error_request_timeout)
            ProtoHttpClient.ERROR_READ_FAIL -> 
                context.getString(R.string.error_read_fail)
            ProtoHttpClient.ERROR_UNKNOWN_HOST -> 
                context.getString(R.string.error_net_disconnect)
            ProtoHttpClient.ERROR_EOF -> 
                context.getString(R.string.error_req_fail)
            else -> context.getString(R.string.error_req_fail)
        }
    }

    /**
     * 10001 - 定位信息上报
     */
    class LocationReportTask(
        private val context: Context,
        private val locReqParams: CacheReply.Extras?,
        private val handler: Handler?
    ) : Runnable {
        /**
         * Every task follows this pattern. Build a header for the API code, post it synchronously,
         * then send one Message. That message starts with the failure `what` and switches to the
         * success `what` only when the parsed header reports code 0.
         */
        override fun run() {
            // Posts code 10001 to msgUrl with the caller's Extras, which may be null and are sent
            // as given. On success obj holds the whole parsed HeaderEnvelope, not one field of it,
            // unlike the other HeaderEnvelope tasks.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10001)
            val locReq = CacheReply().apply {
                header = rspHeader
                info = locReqParams
            }

            val stateResponse = ProtoHttpClient.send(locReq, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            // This uses the Message constructor instead of Message.obtain, and the handler
            // receives it the same way.
            val msg = Message().apply {
                what = 1002
            }

            stateResponse?.let { response ->
                try {
                    val stateRspData = HeaderEnvelope.parseFrom(response)
                    // header is read with a safe call. A reply without a header compares null with
                    // 0, falls to the else branch and stores a null message.
                    if (stateRspData.header?.code == 0) {
                        msg.what = 1001
                        msg.obj = stateRspData
                    } else {
                        msg.obj = stateRspData.header?.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    // A parse failure is only printed, and the message goes out with what 1002 and
                    // obj null.
                    e.printStackTrace()
                }
            } ?: run {
                // Only a null response reaches this branch. code is read from the same header
                // passed to postObj, after the call, so whatever code is left there picks the
                // text.
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10003 - 用户登录
     */
    class SessionLoginTask(
        private val context: Context,
        private val loginReqParams: RegisterRequest.RegisterRequestBody,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // The header code chooses the server operation.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10003)
            // The caller's register body is attached unchanged. submitRegistration is the entry
            // point, and the header code 10003 selects the operation.
            val loginResp = RegisterRequest().apply {
                header = rspHeader
                body = loginReqParams
            }

            val loginRspData = ProtoHttpClient.send(loginResp, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            // Success sends 1005 with the LoginResponse body, and failure sends 1006.
            val msg = Message.obtain().apply {
                what = 1006
            }

            loginRspData?.let { response ->
                try {
                    val loginRspData2 = LoginResponse.parseFrom(response)
                    if (loginRspData2.header.code == 0) {
                        msg.what = 1005
                        msg.obj = loginRspData2.body
                        
                        // When a body arrives, userKey and sessionId come from the reply, while
                        // nickname and the avatar come from the request the caller built. All four
                        // writes finish before the message is sent.
                        loginRspData2.body?.let { data ->
                            AppConfig2.userKey = data.userKey
                            AppConfig2.sessionId = data.sessionId
                            AppConfig2.nickname = loginReqParams.nickname
                            // avator must hold at least one entry. Index 0 of an empty array
                            // throws, and the catch below handles only the protobuf parse
                            // exception, so run() would end without sending a message.
                            AppConfig2.avatarUrl = loginReqParams.avator[0]
                        }
                    } else {
                        msg.obj = loginRspData2.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10004 - 金币编辑
     */
    class CoinEditTask(
        private val context: Context,
        private val coinEditParams: CacheReply.Extras?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // Posts code 10004 to msgUrl with the caller's Extras. Success sends 1009 with extra
            // and failure sends 1010, the same code and what pair as UserInfoRequestTask.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10004)
            val coinEditReq = CacheReply().apply {
                header = rspHeader
                info = coinEditParams
            }

            val coinEditRspData = ProtoHttpClient.send(coinEditReq, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message().apply {
                what = 1010
            }

            coinEditRspData?.let { response ->
                try {
                    val coinRspData2 = HeaderEnvelope.parseFrom(response)
                    // As in LocationReportTask, a missing header is treated as a failure with a
                    // null message.
                    if (coinRspData2.header?.code == 0) {
                        msg.what = 1009
                        msg.obj = coinRspData2.extra
                    } else {
                        msg.obj = coinRspData2.header?.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10006
     */
    class CharmRewardTask(
        private val context: Context,
        private val start: Int,
        private val end: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // start and end come from the type and id of startCharmTest. The overload without them
            // sends 0 and 0. The reply is a CharmRewardResponse.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10006)
            val requestSpan = PageEnvelope.Range().apply {
                this.start = this@CharmRewardTask.start
                this.end = this@CharmRewardTask.end
            }
            val spanRequest = PageEnvelope().apply {
                header = rspHeader
                body = requestSpan
            }

            val charmRewardResponse = ProtoHttpClient.send(spanRequest, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1014
            }

            charmRewardResponse?.let { response ->
                try {
                    val charmRewardData2 = CharmRewardResponse.parseFrom(response)
                    if (charmRewardData2.header.code == 0) {
                        msg.what = 1013
                        msg.obj = charmRewardData2.data
                        // arg1 is set only on success, so on failure and in the pay branch it
                        // stays 0.
                        msg.arg1 = end
                        
                        charmRewardData2.data?.let { data ->
                            AppConfig2.userId = data.uid
                            AppConfig2.token = data.token
                        }
                        
                        // 更新本地状态
                        AppConfig2.charmTestChances = 0
                        AppConfig2.rewardClaimed = true
                        AppConfig2.state = 1
                        // charm grows by one for each successful reply, so 3 becomes 4. The other
                        // fields are set to fixed values whatever the reply holds, even when data
                        // is null, while userId and token change only when data is present.
                        AppConfig2.charm = AppConfig2.charm + 1
                        AppConfig2.pendingSync = false
                        AppConfig2.lastRewardTime = 0L
                    } else if (AppConfig.pushTypeMessage == charmRewardData2.header.code) {
                        // 需要VIP权益
                        val extJson = JSONObject()
                        // This branch logs the reason "charm", opens the pay screen from this
                        // worker thread, and still sends 1014 with obj null.
                        extJson.put("reason", "charm")
                        PropsService.factory.create().logAction(
                            ActionCodes.charmPopup, 
                            1, 
                            extJson.toString()
                        )
                        ActivityNavigator.openPay(context)
                    } else {
                        msg.obj = charmRewardData2.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10008
     */
    class CardScoreTask(
        private val context: Context,
        private val end: Int,
        private val start: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // Sends code 10008 to msgUrl. The constructor takes end before start, and
            // submitCardScore passes score and then cardId, so score is sent as end and cardId as
            // start. With score 5 and cardId 12 the span is start 12 and end 5.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10008)
            val body = PairEnvelope.Span().apply {
                this.end = this@CardScoreTask.end
                this.start = this@CardScoreTask.start
            }
            val twoIntRequest = PairEnvelope().apply {
                header = rspHeader
                this.body = body
            }

            val stateRspDataNull = ProtoHttpClient.send(twoIntRequest, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1048
            }

            stateRspDataNull?.let { response ->
                try {
                    // Success sends 1047 with the CacheResponse body, and failure sends 1048.
                    val stateRspDataNull2 = CacheResponse.parseFrom(response)
                    if (stateRspDataNull2.header.code == 0) {
                        msg.what = 1047
                        msg.obj = stateRspDataNull2.body
                    } else {
                        msg.obj = stateRspDataNull2.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10014 - 礼物列表
     */
    class GiftListTask(
        private val context: Context,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // Sends code 10014 with an empty Extras to msgUrl and is reached through
            // fetchCharmHistory.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10014)
            val giftRequest = CacheReply().apply {
                header = rspHeader
                info = CacheReply.Extras()
            }

            val tzRsp = ProtoHttpClient.send(giftRequest, ApiUrls.ServerConfig.msgUrl(), rspHeader)
            val msg = Message.obtain().apply {
                what = 1028
            }

            tzRsp?.let { response ->
                try {
                    // The reply is a CharmHistoryMessage. Its data goes out with 1027, and failure
                    // sends 1028.
                    val list = CharmHistoryMessage.parseFrom(response)
                    if (list.header.code == 0) {
                        msg.what = 1027
                        msg.obj = list.data
                    } else {
                        msg.obj = list.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10015 - 保存用户自拍图
     */
    class XpUploadTask2(
        private val context: Context,
        private val xpUploadParams: CacheReply.Extras?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // Posts code 10015 to msgUrl with the caller's Extras. Success sends 1037 with extra
            // and failure sends 1038. SelectionFiltersTask uses the same code and what values
            // against messageServerUrl.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10015)
            val xpUploadRequest = CacheReply().apply {
                header = rspHeader
                info = xpUploadParams
            }

            val uploadResponse = ProtoHttpClient.send(xpUploadRequest, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message().apply {
                what = 1038
            }

            uploadResponse?.let { response ->
                try {
                    val xpUploadResponse = HeaderEnvelope.parseFrom(response)
                    if (xpUploadResponse.header?.code == 0) {
                        msg.what = 1037
                        msg.obj = xpUploadResponse.extra
                    } else {
                        msg.obj = xpUploadResponse.header?.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10016 - 推荐列表
     */
    class RecommendTask(
        private val context: Context,
        private val id: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // fetchFilteredUsers passes its id as the single count value for code 10016 to msgUrl.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10016)
            val param = PageResult.PageCount().apply {
                this.value = this@RecommendTask.id
            }
            val recommendRequest = PageResult().apply {
                info = rspHeader
                this.count = param
            }

            val listResponsePrimitives = ProtoHttpClient.send(recommendRequest, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1042
            }

            listResponsePrimitives?.let { response ->
                try {
                    // CacheUpdate2 reports its status in entry rather than header, and its data in
                    // batch.
                    val listResponsePrimitives2 = CacheUpdate2.parseFrom(response)
                    // arg1 carries the server code on every parsed path. This lets the handler
                    // tell the pushTypeLike case, which has a null obj, apart from ordinary
                    // failures.
                    msg.arg1 = listResponsePrimitives2.entry.code
                    if (msg.arg1 == 0) {
                        msg.what = 1041
                        msg.obj = listResponsePrimitives2.batch
                        
                        // On success the batch's count field is written to AppConfig2.userId
                        // before the message is sent.
                        listResponsePrimitives2.batch?.let { data ->
                            AppConfig2.userId = data.count
                        }
                    } else if (msg.arg1 == AppConfig.pushTypeLike) {
                        // 需要VIP权益
                        val extJson = JSONObject()
                        // This pay branch logs the reason "recommend" and opens the pay screen. It
                        // sends 1042 with obj null and arg1 equal to pushTypeLike.
                        extJson.put("reason", "recommend")
                        PropsService.factory.create()
                            .logAction(ActionCodes.buttonClick, 1, extJson.toString())
                        ActivityNavigator.openPay(context)
                    } else {
                        msg.obj = listResponsePrimitives2.entry.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10017 - 各种状态的设定
     */
    class SettingsUpdateTask2(
        private val context: Context,
        private val settingsParams: SettingsUpdateRequest.Params,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // Posts code 10017 to msgUrl with the caller's params and is reached through
            // submitUserReport. Success sends 1039 with extra, and failure sends 1040.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10017)
            val settingsRequest = SettingsUpdateRequest().apply {
                header = rspHeader
                params = settingsParams
            }

            val settingsResponse = ProtoHttpClient.send(settingsRequest, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1040
            }

            settingsResponse?.let { response ->
                try {
                    val settingsResponse = HeaderEnvelope.parseFrom(response)
                    if (settingsResponse.header.code == 0) {
                        msg.what = 1039
                        msg.obj = settingsResponse.extra
                    } else {
                        msg.obj = settingsResponse.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10023
     */
    class UserToRateTask(
        private val context: Context,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // Sends code 10023 with an empty Extras to msgUrl, and parses a CacheConfig. Success
            // sends 1015 with the body and failure sends 1016.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10023)
            val userInfoRequest = CacheReply().apply {
                header = rspHeader
                info = CacheReply.Extras()
            }

            val simpleResponse = ProtoHttpClient.send(userInfoRequest, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1016
            }

            simpleResponse?.let { response ->
                try {
                    val responseData2 = CacheConfig.parseFrom(response)
                    // Besides the message, every parsed reply logs one analytics event with
                    // hasGotUser and cardType. A missing response or a parse exception logs
                    // nothing.
                    val jsonObject = JSONObject()

                    if (responseData2.header.code == 0) {
                        msg.what = 1015
                        msg.obj = responseData2.body

                        val data = responseData2.body
                        // hasGotUser is true only when both data and data.policy are present. Every
                        // other parsed case records false.
                        if (data != null && data.policy != null) {
                            jsonObject.put("hasGotUser", true)
                            jsonObject.put("userid", data.policy.userKey)
                            jsonObject.put("avatarNum", data.policy.avator.size)
                        } else {
                            jsonObject.put("hasGotUser", false)
                        }
                    } else {
                        msg.obj = responseData2.header.message
                        // Only the failure branch copies the server code into arg1, so on success
                        // arg1 stays 0.
                        msg.arg1 = responseData2.header.code
                        jsonObject.put("hasGotUser", false)
                    }
                    // cardType is 2 when gender equals stateTwo or the user is VIP, and 1
                    // otherwise. It is added whether or not the request succeeded.
                    if (AppConfig2.gender == AppConfig.stateTwo || AppConfig2.isVip) {
                        jsonObject.put("cardType", 2)
                    } else {
                        jsonObject.put("cardType", 1)
                    }
                    // Example: a failed reply for a VIP user logs hasGotUser false and cardType 2.
                    // A successful reply with a policy for a non-VIP user of another gender also
                    // logs userid, avatarNum and cardType 1.
                    PropsService.factory.create()
                        .log(ActionCodes.avatarUploadAttempt, 74, jsonObject.toString())
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10024
     */
    class IntRequestTask2(
        private val context: Context,
        private val code: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // fetchComments passes its type as the page size value for code 10024 to msgUrl.
            // Success sends 1071 with extra, and failure sends 1072.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10024)
            val intKey = PageMeta.PageSize().apply {
                value = code
            }
            val intRequest = PageMeta().apply {
                info = rspHeader
                size = intKey
            }

            val intMessages = ProtoHttpClient.send(intRequest, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1072
            }

            intMessages?.let { response ->
                try {
                    val stringResponseData2 = HeaderEnvelope.parseFrom(response)
                    if (stringResponseData2.header.code == 0) {
                        msg.what = 1071
                        msg.obj = stringResponseData2.extra
                    } else {
                        msg.obj = stringResponseData2.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10025
     */
    class HighScoreListTask(
        private val context: Context,
        private val page: Int,
        private val offset: Int,
        private val limit: Int,
        private val total: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // Sends code 10025 to msgUrl with four ints. fetchHighScoreList passes listType,
            // offset, page and pageSize into page, offset, limit and total, so page 3 with
            // pageSize 20 is sent as limit 3 and total 20.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10025)
            val fourIntKey = PageQuery.PageRange().apply {
                this.page = this@HighScoreListTask.page
                this.offset = this@HighScoreListTask.offset
                this.limit = this@HighScoreListTask.limit
                this.total = this@HighScoreListTask.total
            }
            val fourIntRequest = PageQuery().apply {
                header = rspHeader
                this.range = fourIntKey
            }

            val fourIntResponse = ProtoHttpClient.send(fourIntRequest, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1074
            }

            fourIntResponse?.let { response ->
                try {
                    val intResponseData2 = Snapshot.parseFrom(response)
                    if (intResponseData2.header.code == 0) {
                        msg.what = 1073
                        msg.obj = intResponseData2.batch
                        // arg1 and arg2 echo offset and limit, which are the caller's offset and
                        // page, on success only, so the handler can place the Snapshot batch.
                        msg.arg1 = offset
                        msg.arg2 = limit
                    } else {
                        msg.obj = intResponseData2.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10028
     */
    class CharmReportTask(
        private val context: Context,
        private val value: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // fetchCharmReport's type is sent as the single value for code 10028 to msgUrl.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10028)
            val intValue = PageResult.PageCount().apply {
                this.value = this@CharmReportTask.value
            }
            val oneIntRequest = PageResult().apply {
                info = rspHeader
                count = intValue
            }

            val oneIntNullResponse = ProtoHttpClient.send(oneIntRequest, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1082
            }

            oneIntNullResponse?.let { response ->
                try {
                    // The Response reply's info becomes obj with 1081, and failure sends 1082.
                    val simpleEmptyResponse = Response.parseFrom(response)
                    if (simpleEmptyResponse.header.code == 0) {
                        msg.what = 1081
                        msg.obj = simpleEmptyResponse.info
                    } else {
                        msg.obj = simpleEmptyResponse.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10032
     */
    class MeetActionTask(
        private val context: Context,
        private val key: String,
        private val count: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // Sends code 10032 to msgUrl with a one-key list, and count from the userActNo of
            // submitMeetAction.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10032)
            val arrayParams = CacheRequest.KeyList().apply {
                // The array has exactly one slot, so the loop runs once and keys becomes [key]. A
                // larger size would only repeat the same key.
                val keyArray = arrayOfNulls<String>(1)
                for (i in keyArray.indices) {
                    keyArray[i] = this@MeetActionTask.key
                }
                this.keys = keyArray
                this.count = this@MeetActionTask.count
            }
            val stringArrayParams = CacheRequest().apply {
                header = rspHeader
                body = arrayParams
            }

            val stringArrayParamsResponse = ProtoHttpClient.send(stringArrayParams, 
                ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1098
            }

            stringArrayParamsResponse?.let { response ->
                try {
                    val stringArrayRsp = CacheResponse.parseFrom(response)
                    // arg1 holds the server code on every parsed path. It stays 0 on success,
                    // and on a null response it keeps the Message default.
                    msg.arg1 = stringArrayRsp.header.code
                    if (msg.arg1 == 0) {
                        msg.what = 1097
                        msg.obj = stringArrayRsp.body
                    } else {
                        msg.obj = stringArrayRsp.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 11009
     */
    class RankListTask(
        private val context: Context,
        private val userId: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // fetchRankList's type is sent as the page size value for code 11009 to socialUrl.
            // Success sends 1085 with the PageList body, and failure sends 1086.
            val rspHeader = ProtoHttpClient.buildHeader(context, 11009)
            val queryParams = PageMeta.PageSize().apply {
                this.value = this@RankListTask.userId
            }
            val queryRequest = PageMeta().apply {
                info = rspHeader
                size = queryParams
            }

            val queryResponse = ProtoHttpClient.send(queryRequest, 
                ApiUrls.ServerConfig.socialUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1086
            }

            queryResponse?.let { response ->
                try {
                    val queryResponse = PageList.parseFrom(response)
                    if (queryResponse.header.code == 0) {
                        msg.what = 1085
                        msg.obj = queryResponse.body
                    } else {
                        msg.obj = queryResponse.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 11006
     */
    class ThanksTask(
        private val context: Context,
        private val key: String,
        private val type: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // Sends code 11006 with the target key. The short sendThanks overload sends type 0.
            val rspHeader = ProtoHttpClient.buildHeader(context, 11006)
            val stringParam = KeyRequest.Body().apply {
                this.key = this@ThanksTask.key
            }
            val stringCodeRequest = KeyRequest().apply {
                header = rspHeader
                body = stringParam
            }

            // Unlike the msgUrl tasks, this call and RankListTask post to socialUrl.
            val id = ProtoHttpClient.send(stringCodeRequest, 
                ApiUrls.ServerConfig.socialUrl(), rspHeader)

            // type is placed in arg1 before the request, so success, server failure and a missing
            // response all carry it. what is 1075 on success and 1076 otherwise.
            val serviceMessages = Message.obtain().apply {
                what = 1076
                arg1 = type
            }

            id?.let { response ->
                try {
                    val uinCheckRspData = HeaderEnvelope.parseFrom(response)
                    if (uinCheckRspData.header.code == 0) {
                        serviceMessages.what = 1075
                        serviceMessages.obj = uinCheckRspData.extra
                    } else {
                        serviceMessages.obj = uinCheckRspData.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                serviceMessages.obj = getErrorMessageFor2(context, rspHeader.code)
            }

            handler?.sendMessage(serviceMessages)
        }
    }

    /**
     * Asks for today's selection filters with request code 10015. It posts what 1037 with the
     * payload when the server code is 0, and 1038 in every other case.
     */
    internal class SelectionFiltersTask(private val context: Context, private val handler: Handler?) : Runnable {

        override fun run() {
            // Sends an empty Query.Ack to messageServerUrl, and the reply keeps its status in
            // entry.
            val header = ProtoHttpClient.buildHeader(context, 10015)
            val request = Query()
            val query = Query.Ack()
            request.info = header
            request.ack = query

            val responseBytes = ProtoHttpClient.send(request, ApiUrls.ServerConfig.messageServerUrl(), header)

            val response = Message.obtain()
            response.what = 1038
            if (responseBytes != null) {
                try {
                    val userResponse = CacheRequest2.parseFrom(responseBytes)
                    if (userResponse.entry.code == 0) {
                        response.what = 1037
                        response.obj = userResponse.payload
                        // userId is overwritten only when the payload is present. A code-0 reply
                        // without a payload sends 1037 with obj null and leaves userId as it was.
                        userResponse.payload?.let {
                            AppConfig2.userId = it.userId
                        }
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

            handler?.sendMessage(response)
        }
    }

    /**
     * Fetches server details with code 10034 to messageServerUrl, reached through fetchDetails.
     * arg1 holds the server code for every parsed reply. On success with a payload, version, host,
     * domain and port are all copied into AppConfig2 before the message is sent, so the handler
     * sees the new values. Success sends 1091 and failure 1092.
     */
    internal class ConfigFetchTask(private val context: Context, private val handler: Handler?) : Runnable {

        override fun run() {
            val header = ProtoHttpClient.buildHeader(context, 10034)
            val request = CacheReply()
            val queryParams = CacheReply.Extras()
            request.header = header
            request.info = queryParams

            val responseBytes = ProtoHttpClient.send(request, ApiUrls.ServerConfig.messageServerUrl(), header)

            val response = Message.obtain()
            response.what = 1092
            if (responseBytes != null) {
                try {
                    val userResponse = Response2.parseFrom(responseBytes)
                    response.arg1 = userResponse.header.code
                    if (response.arg1 == 0) {
                        response.what = 1091
                        response.obj = userResponse.payload
                        userResponse.payload?.let {
                            AppConfig2.version = it.version
                            AppConfig2.host = it.host
                            AppConfig2.domain = it.domain
                            AppConfig2.port = it.port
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
     * Fetches the pay packages with request code 12001. It posts 1049 on success and 1050 on
     * failure, and saves versionCode when a payload is present.
     */
    internal class PayPackagesTask(private val context: Context, private val handler: Handler?) : Runnable {

        override fun run() {
            val header = ProtoHttpClient.buildHeader(context, 12001)
            val request = CacheReply()
            val queryParams = CacheReply.Extras()
            request.header = header
            request.info = queryParams

            // Posted to detailServerUrl, the same endpoint PayOrderTask uses.
            val responseBytes = ProtoHttpClient.send(request, ApiUrls.ServerConfig.detailServerUrl(), header)

            val response = Message.obtain()
            response.what = 1050
            if (responseBytes != null) {
                try {
                    // PurchaseResponse carries its data in payload, and only versionCode is stored
                    // locally.
                    val userResponse = PurchaseResponse.parseFrom(responseBytes)
                    if (userResponse.header.code == 0) {
                        response.what = 1049
                        response.obj = userResponse.payload
                        userResponse.payload?.let {
                            AppConfig2.versionCode = it.versionCode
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
     * Reports a page visit with code 13003 against the item server. It posts 1087 on success and
     * 1088 on failure.
     */
    internal class PageVisitTask(private val context: Context, private val id: Int, private val value: Int, private val handler: Handler?) : Runnable {

        override fun run() {
            // sendPageVisit's page and state become start and end, so page 4 with state 1 is sent
            // as start 4 and end 1.
            val header = ProtoHttpClient.buildHeader(context, 13003)
            val request = PageEnvelope()
            val params = PageEnvelope.Range()
            params.start = id
            params.end = value
            request.header = header
            request.body = params

            val responseBytes = ProtoHttpClient.send(request, ApiUrls.ServerConfig.itemServerUrl(), header)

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
     * Creates a pay order with code 12003 against the detail server. It posts 1053 on success and
     * 1054 on failure.
     */
    internal class PayOrderTask(private val context: Context, private val id: Int, private val value: Int, private val handler: Handler?) : Runnable {

        override fun run() {
            // createPayOrder and submitPayOrder pass the pay type as id and the package id as
            // value. With type 2 and package 9 the range is start 2 and end 9, and arg1 is 2.
            val header = ProtoHttpClient.buildHeader(context, 12003)
            val request = PageEnvelope()
            val params = PageEnvelope.Range()
            params.start = id
            params.end = value
            request.header = header
            request.body = params

            val responseBytes = ProtoHttpClient.send(request, ApiUrls.ServerConfig.detailServerUrl(), header)

            val response = Message.obtain()
            response.what = 1054
            // arg1 is set before sending, so every outcome echoes the pay type back to the
            // handler.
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

    /**
     * Picks text from the header code left after a failed send. -2 gives the unknown-error string,
     * -3 the unknown-host string, and any other value, 0 included, gives the generic host string.
     * Callers inside this object pass ApiRequests.instance as the first argument.
     */
    fun getErrorMessageFor(apiRequests: ApiRequests, context: Context, what: Int): String {
        if (what == -2) {
            return context.resources.getString(R.string.string_id_error_net_unknown)
        } else if (what == -3) {
            return context.resources.getString(R.string.string_id_error_net_unknown_host)
        }
        return context.resources.getString(R.string.string_id_error_net_host)
    }


    fun fetchUploadTokens(mContext: Context, paths: Array<String>, mHandler: Handler?) {
        // This Message is either sent here or handed to UploadTokenTask, never both. A Message
        // already queued on a Handler must not be sent a second time.
        Message.obtain().apply {
            what = 1008

            // Empty paths fail at once on the calling thread with what 1008 and a prompt to check
            // the photo, and nothing is queued.
            if (EmptyUtils.isEmpty(paths)) {
                obj = mContext.getString(R.string.string_id_please_check_photo_is_existed)
                mHandler?.sendMessage(this)
            } else {
                AppExecutor.getInstance().execute(UploadTokenTask(mContext, paths, this, mHandler))
            }
        }
    }

    /**
     * telephone becomes the KeyRequest key for code 10001.
     */
    fun sendVerifyCode(context: Context, telephone: String, mHandler: Handler?) {
        AppExecutor.getInstance().execute(VerifyCodeTask(context, telephone, mHandler))
    }

    /**
     * id becomes RecommendTask's single count value.
     */
    fun fetchFilteredUsers(context: Context, id: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(RecommendTask(context, id, mHandler))
    }

    /**
     * score and cardId reach CardScoreTask in its end and start order.
     */
    fun submitCardScore(context: Context, score: Int, cardId: Int, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(CardScoreTask(context, score, cardId, mHandler))
    }

    fun submitLogin(context: Context, telephone: String, token: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(LoginTask(context, telephone, token, mHandler))
    }

    fun fetchSelectionFilters(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SelectionFiltersTask(context, mHandler))
    }

    fun fetchDetails(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ConfigFetchTask(context, mHandler))
    }

    fun fetchPayPackages(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(PayPackagesTask(context, mHandler))
    }

    /**
     * Runs SettingsTask with code 13002, which also refreshes account info, the super show state
     * and configValue.
     */
    fun fetchStartupSettings(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SettingsTask(context, mHandler))
    }

    fun startCharmTestWithoutNotificationCheck(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ListRequestTask(context, mHandler))
    }

    /**
     * size is passed on as fetchHighScorerBatch's type.
     */
    fun fetchHighScorers(context: Context, size: Int, mHandler: Handler?) = fetchHighScorerBatch(context, size, mHandler)

    fun refreshUserInfo(context: Context, mHandler: Handler?) {
        // The own user's record, so the reply also refreshes the stored account info.
        fetchUserKeyInfo(context, AppConfig2.userKey, mHandler)
    }

    /**
     * type becomes the label version sent with code 11003.
     */
    fun removeChatUser(context: Context, userKey: String, type: Int, mHandler: Handler?) =
        fetchUserTimeline(context, userKey, type, mHandler)

    /**
     * This overload goes to BlockStateTask on the user API URL. The overload with a position goes
     * to BlockStateAtPositionTask on mainUrl. Both send code 10012 with actionCode as the score.
     */
    fun blockUser(context: Context, userKey: String, actionCode: Int, mHandler: Handler?) =
        updateBlockState(context, userKey, actionCode, mHandler)

    /**
     * position reaches the handler in arg1 whatever the outcome.
     */
    fun unblockUser(context: Context, userKey: String, actionCode: Int, position: Int, mHandler: Handler?) =
        updateBlockState(context, userKey, actionCode, position, mHandler)

    /**
     * Same request as createPayOrder with payType as the first value.
     */
    fun submitPayOrder(context: Context, payType: Int, packageId: Int, mHandler: Handler?) =
        createPayOrder(context, payType, packageId, mHandler)

    fun submitDailyCheckIn(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(DailyCheckInTask(context, mHandler))
    }

    fun startCharmTest(context: Context, mHandler: Handler?) {
        // This is the same as startCharmTest(context, 0, 0, ...), so it also runs the notification
        // check.
        startCharmTest(context, 0, 0, mHandler)
    }

    /**
     * 错误提示
     */
    private fun getErrorMessage(context: Context, status: Int): String {
        // The text depends only on connectivity at the moment of the call. When connected, it is
        // the data-null toast, and otherwise the network-error toast.
        return if (NetworkUtils.isConnected()) {
            context.getString(R.string.string_id_toast_data_null)
        } else {
            context.getString(R.string.string_id_toast_network_error)
        }
    }

    fun fetchCharmHistory(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(GiftListTask(context, mHandler))
    }

    fun fetchBills(context: Context, page: Int, pageSize: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(BillListTask(context, page, pageSize, mHandler))
    }

    fun fetchCharmResult(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(CharmResultTask(context, mHandler))
    }

    /**
     * The request is queued first, and the notification check then runs at once on the caller's
     * thread, so it neither waits for nor depends on the reply. With notifications enabled a prop
     * update is sent, and otherwise PermissionUtils.openNotiPermission is called with true.
     */
    fun startCharmTest(context: Context, type: Int, id: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(CharmRewardTask(context, type, id, mHandler))
        if (CommonUtil.isNotificationEnabled(context)) {
            PropsService.getInstance().updatePropif(ActionCodes.currentAction, 81, "")
        } else {
            PermissionUtils.openNotiPermission(context, true)
        }
    }

    /**
     * type is sent as the page size value with code 11002.
     */
    fun fetchAlbum(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(IntRequestTask(context, type, mHandler))
    }

    fun fetchComments(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(IntRequestTask2(context, type, mHandler))
    }

    fun fetchFollowers(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(GetBalanceTask(context, type, mHandler))
    }

    /**
     * actionType becomes the label version for code 11007. See OpenChatTask for the sign-out case.
     */
    fun openOrUnlockChat(context: Context, targetUserKey: String, actionType: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(OpenChatTask(context, targetUserKey, actionType, mHandler))
    }

    fun sendThanks(context: Context, targetUserKey: String, actionCode: Int, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(ThanksTask(context, targetUserKey, actionCode, mHandler))
    }

    fun fetchMeetUsers(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(MeetUsersTask(context, type, mHandler))
    }

    fun sendPageVisit(context: Context, page: Int, state: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(PageVisitTask(context, page, state, mHandler))
    }

    fun createPayOrder(context: Context, type: Int, id: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(PayOrderTask(context, type, id, mHandler))
    }

    fun submitFirstMessageSent(context: Context, conversationId: String, mHandler: Handler?) {
        AppExecutor.getInstance().execute(FirstMessageSentTask(context, conversationId, mHandler))
    }

    fun submitMeetAction(
        context: Context,
        targetUserKey: String,
        userActNo: Int,
        mHandler: Handler?
    ) {
        AppExecutor.getInstance()
            .execute(MeetActionTask(context, targetUserKey, userActNo, mHandler))
    }

    fun fetchCharmReport(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(CharmReportTask(context, type, mHandler))
    }

    fun fetchUserToRate(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(UserToRateTask(context, mHandler))
    }

    fun sendThanks(context: Context, targetUserKey: String, mHandler: Handler?) {
        // actionCode is fixed at 0. Other codes go through sendThanks directly.
        sendThanks(context, targetUserKey, 0, mHandler)
    }

    /**
     * Goes to SessionLoginTask with code 10003, which stores the session on success.
     */
    fun submitRegistration(context: Context, params: RegisterRequest.RegisterRequestBody, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SessionLoginTask(context, params, mHandler))
    }

    fun fetchHighScorerBatch(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(HighScorerBatchTask(context, type, mHandler))
    }

    fun updateProfile(context: Context, updateContent: Array<Record.Index.Key>, mHandler: Handler?) {
        // type is fixed at 1. Use updateProfileWithType for any other type.
        updateProfileWithType(context, 1, updateContent, mHandler)
    }

    /**
     * Any key may be passed. Only AppConfig2.userKey also updates the stored account info.
     */
    fun fetchUserKeyInfo(context: Context, userKey: String, mHandler: Handler?) {
        AppExecutor.getInstance().execute(UserInfoRequestTask(context, userKey, mHandler))
    }

    fun fetchNewUsers(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(NewUsersTask(context, mHandler))
    }

    fun updateProfileWithType(
        context: Context,
        type: Int,
        updateContent: Array<Record.Index.Key>,
        mHandler: Handler?
    ) {
        AppExecutor.getInstance().execute(UpdateProfileTask(context, updateContent, type, mHandler))
    }

    fun fetchNotifications(context: Context, page: Int, pageSize: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(NotificationListTask(context, page, pageSize, mHandler))
    }

    fun submitFeedback(context: Context, feedbackInfo: String, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SubmitFeedbackTask(context, feedbackInfo, mHandler))
    }

    /**
     * All keys go out in one request and come back as one message.
     */
    fun removeHighScoreUsers(context: Context, targetUserKeyArrar: Array<String>, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(RemoveHighScoreUsersTask(context, targetUserKeyArrar, mHandler))
    }

    /**
     * 同步请求，返回值为 state == 1；失败时抛出 RuntimeException
     */
    fun checkHighScoreFreeUsed(context: Context): Boolean {
        // Blocks the calling thread until send returns, then parses a CacheResponse.
        val header = ProtoHttpClient.buildHeader(context, 10033)
        val request = CacheQuery()
        request.header = header
        val body = CacheQuery.Heartbeat()
        request.body = body
        val rsp = ProtoHttpClient.send(request, ApiUrls.getUserApiUrl(), header)
        var errorMsg: String? = null
        var isValid = false
        if (rsp != null) {
            try {
                val response = CacheResponse.parseFrom(rsp)
                if (response.header.code == 0) {
                    // Example: status 1 returns true, and status 0 or 2 returns false. A code-0
                    // reply returns without throwing.
                    isValid = response.body.status == 1
                    return isValid
                }

                errorMsg = response.header.message
            } catch (e: InvalidProtocolBufferNanoException) {
                e.printStackTrace()
                // A parse failure throws with a fixed parse-error text instead of a server
                // message.
                errorMsg = "数据解析错误"
            }

        } else {
            // With no bytes, the message depends on connectivity, not on header.code.
            errorMsg = getErrorMessage(context, header.code)
        }
        // Reached for every non-zero code, parse failure or missing response, so callers must be
        // ready for RuntimeException.
        throw RuntimeException(errorMsg)
    }

    fun updateBlockState(context: Context, targetUserKey: String, actionCode: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(BlockStateTask(context, targetUserKey, actionCode, mHandler))
    }

    fun updateBlockState(
        context: Context,
        targetUserKey: String,
        actionCode: Int,
        page: Int,
        mHandler: Handler?
    ) {
        AppExecutor.getInstance()
            .execute(BlockStateAtPositionTask(context, targetUserKey, actionCode, page, mHandler))
    }

    /**
     * 同步请求，失败时抛出 RuntimeException
     */
    fun fetchUserToken(context: Context): HeaderEnvelope.EmptyMessage {

        // This blocks the calling thread like checkHighScoreFreeUsed. It returns data only for code 0, and
        // every other outcome throws with the same message rules.
        val header = ProtoHttpClient.buildHeader(context, 10037)
        val request = EmptyPageEnvelope()
        request.header = header
        val body = EmptyPageEnvelope.Marker()
        request.body = body
        // Sent to the user API URL, like checkHighScoreFreeUsed and BlockStateTask.
        val rsp = ProtoHttpClient.send(request, ApiUrls.getUserApiUrl(), header)
        var errorMsg: String? = null
        if (rsp != null) {
            try {
                val response = HeaderEnvelope.parseFrom(rsp)
                if (response.header.code == 0) {
                    // The reply's extra field is returned for code 0, and every other path falls
                    // through to the throw.
                    return response.extra
                }
                errorMsg = response.header.message
            } catch (e: InvalidProtocolBufferNanoException) {
                e.printStackTrace()
                errorMsg = "数据解析错误"
            }

        } else {
            errorMsg = getErrorMessage(context, header.code)
        }
        throw RuntimeException(errorMsg)
    }

    fun fetchUserTimeline(context: Context, userKey: String, action: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(RecordQueryTask(context, userKey, action, mHandler))
    }

    fun submitUserReport(context: Context, params: SettingsUpdateRequest.Params, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SettingsUpdateTask2(context, params, mHandler))
    }

    fun fetchRankList(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(RankListTask(context, type, mHandler))
    }

    fun fetchBlockedUsers(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(BlockedUsersTask(context, mHandler))
    }

    fun openOrUnlockChat(context: Context, targetUserKey: String, mHandler: Handler?) {
        // actionType is fixed at 0. Other types go through openOrUnlockChat directly.
        openOrUnlockChat(context, targetUserKey, 0, mHandler)
    }

    fun fetchQuestion(context: Context, ownUserNo: Int, targetUserKey: String, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(QuestionTask(context, ownUserNo, targetUserKey, mHandler))
    }

    fun submitAnswer(context: Context, kind: Int, questionId: Int, answerId: Int, mHandler: Handler?) {
        // SubmitAnswerTask takes questionId before kind, which is the reverse of this method's
        // parameter order. Reordering either side changes which value the task treats as each.
        AppExecutor.getInstance().execute(SubmitAnswerTask(context, questionId, kind, answerId, mHandler))
    }

    /**
     * JvmStatic lets Java callers write ApiRequests.submitPayResult(...) without going through
     * INSTANCE.
     */
    @JvmStatic
    fun submitPayResult(
        context: Context,
        actionCode: Int,
        alipayInfo: AccountRequest.Params.AlipayInfo?,
        settings: AccountRequest.Params.Settings?,
        mHandler: Handler?
    ) {
        AppExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                // Code 12004 goes to the account API URL from an anonymous Runnable on
                // AppExecutor.
                val header = ProtoHttpClient.buildHeader(context, 12004)
                var request = AccountRequest()
                var requestParams = AccountRequest.Params()
                requestParams.actionType = actionCode
                // actionCode 1 attaches alipayInfo and 2 attaches settings. Any other value sends
                // only actionType, and the argument not chosen is never attached.
                if (actionCode == 1) {
                    requestParams.alipayInfo = alipayInfo
                } else if (actionCode == 2) {
                    requestParams.settings = settings

                }
                request.header = header
                request.body = requestParams
                val rsp = ProtoHttpClient.send(request, ApiUrls.getAccountApiUrl(), header)
                var msg = Message.obtain()
                msg.what = 1056
                if (rsp != null) {
                    try {
                        val response = AccountResponse.parseFrom(rsp)
                        if (response.header.code == 0) {
                            msg.what = 1055
                            msg.obj = response.data

                            // Local state is updated only for type 2 data. enabled 1 sets
                            // stateEnabled true and any other value sets it false, while state and
                            // detail are copied as given. Success sends 1055 and failure 1056.
                            if (response.data != null && response.data.type == 2) {
                                AppConfig2.state = response.data.state
                                AppConfig2.stateEnabled = response.data.enabled == 1
                                AppConfig2.stateDetail = response.data.detail
                            }

                        } else {
                            msg.obj = response.header.message
                        }
                    } catch (e: InvalidProtocolBufferNanoException) {
                        e.printStackTrace()
                    }

                } else {
                    // With no bytes, the text is based on connectivity, as in getErrorMessage.
                    msg.obj = getErrorMessage(context, header.code)
                }
                if (mHandler != null) {
                    mHandler.sendMessage(msg)
                }
            }
        })

    }

    fun fetchDailyReport(context: Context, reportId: Int, page: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(DailyReportTask(context, reportId, page, mHandler))
    }

    fun submitSuperShowPurchase(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SuperShowPurchaseTask(context, type, mHandler))
    }

    /**
     * Sends code 10012 to the user API URL with the target as name and actionCode as score.
     * Success sends 1023 with extra and failure sends 1024. The no-response text comes from
     * connectivity, not from a code.
     */
    private class BlockStateTask internal constructor(
        private val context: Context,
        private val targetUser: String,
        private val actionCode: Int,
        private val mHandler: Handler?
    ) : Runnable {

        override fun run() {
            val header = ProtoHttpClient.buildHeader(context, 10012)
            var request = ProfileStats()
            val requestParams = ProfileStats.NamedScore()
            requestParams.name = targetUser
            requestParams.score = actionCode
            request.profile = header
            request.stats = requestParams
            val rsp = ProtoHttpClient.send(request, ApiUrls.getUserApiUrl(), header)
            val msg = Message.obtain()
            msg.what = 1024
            if (rsp != null) {
                try {
                    val response = HeaderEnvelope.parseFrom(rsp)
                    if (response.header.code == 0) {
                        msg.what = 1023
                        // On success arg1 echoes actionCode, so the handler knows which action
                        // succeeded. On failure arg1 stays 0.
                        msg.arg1 = actionCode

                        msg.obj = response.extra
                    } else {
                        msg.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }

            } else {
                msg.obj = getErrorMessage(context, header.code)
            }
            if (mHandler != null) {
                mHandler.sendMessage(msg)
            }
        }
    }

    /**
     * Sends code 13002 with an empty Extras and parses a SettingsResponse. Success sends 1065 and
     * failure sends 1066.
     */
    private class SettingsTask internal constructor(
        private val context: Context,
        private val mHandler: Handler?
    ) : Runnable {

        override fun run() {
            val header = ProtoHttpClient.buildHeader(context, 13002)
            var request = CacheReply()
            val requestParams = CacheReply.Extras()
            request.header = header
            request.info = requestParams
            // This task posts to getCommonApiUrl, an endpoint no other task here uses.
            val rsp = ProtoHttpClient.send(request, ApiUrls.getCommonApiUrl(), header)
            val msg = Message.obtain()
            msg.what = 1066
            if (rsp != null) {
                try {
                    val response = SettingsResponse.parseFrom(rsp)
                    if (response.header.code == 0) {
                        msg.what = 1065
                        msg.obj = response.data
                        // Account info and AppConfig2 are updated on the worker thread before the
                        // message goes out, so the handler reads the new values. openState is
                        // stored as the super show state, which is open only for 1.
                        if (response.data != null) {
                            PhoneUtils.applyAccountInfo(response.data);
                            AppConfig2.superShowState = response.data.openState
                            AppConfig2.configValue = response.data.configValue
                        }
                    } else {
                        msg.obj = response.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }

            } else {
                msg.obj = getErrorMessage(context, header.code)
            }
            if (mHandler != null) {
                mHandler.sendMessage(msg)
            }
        }
    }

    /**
     * The arguments reach HighScoreListTask by position as page, offset, limit and total.
     */
    fun fetchHighScoreList(context: Context, listType: Int,  offset: Int, page: Int, pageSize: Int, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(HighScoreListTask(context, listType, offset, page, pageSize, mHandler))
    }

    /**
     * Runs SettingsUpdateTask with code 10036, and the reply's what is 1103 or 1104.
     */
    fun fetchHeader(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SettingsUpdateTask(context, mHandler))
    }

    /**
     * The list is handed to UploadListTask as it is.
     */
    fun uploadMarks(context: Context, markBeanList : ArrayList<MarkBean>, mHandler: Handler?) {
        AppExecutor.getInstance().execute(UploadListTask(context, markBeanList, mHandler))
    }

    /**
     * Copies twelve fields from each bean into a new Mark, keeping list order. An empty list gives
     * an empty array. Each value is copied as it is, with no defaults filled in.
     */
    fun toMarkArray(markBeanList : ArrayList<MarkBean>): Array<MarkReport.Body.Mark> {
        var markList = mutableListOf<MarkReport.Body.Mark>()
        for (item in markBeanList) {
            var markMsg : MarkReport.Body.Mark = MarkReport.Body.Mark()
            markMsg.session = item.session
            markMsg.timestamp = item.timestamp
            markMsg.version = item.version
            markMsg.release = item.release
            markMsg.platform = item.platform
            markMsg.device = item.device
            markMsg.userKey = item.userKey
            markMsg.deviceId = item.deviceId
            markMsg.channel = item.channel
            markMsg.actionID = item.actionID
            markMsg.pageID = item.pageID
            markMsg.extra = item.extra
            markList.add(markMsg)
        }
        // toTypedArray builds a new array sized to the list.
        return markList.toTypedArray()
    }

    /**
     * Passes every argument on to RegisterTask in the same order.
     */
    fun registerDevice(context: Context, actionCode: Int, model: String, openUdid: String, plateformVersion: String, deviceToken: String, mHandler: Handler?) {
        AppExecutor.getInstance().execute(
            RegisterTask(
                context,
                actionCode,
                model,
                openUdid ,
                plateformVersion,
                deviceToken,
                mHandler
            )
        )
    }

}
