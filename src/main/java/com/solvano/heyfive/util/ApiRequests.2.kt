package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.api.main.message.LoginResponse
import app.net.message.CacheConfig
import app.net.message.CacheReply
import app.net.message.CacheRequest
import app.net.message.CacheResponse
import app.net.message.CacheUpdate2
import app.net.message.CharmHistoryMessage
import app.net.message.CharmRewardResponse
import app.net.message.HeaderEnvelope
import app.net.message.KeyRequest
import app.net.message.PageEnvelope
import app.net.message.PageMeta
import app.net.message.PageQuery
import app.net.message.PageResult
import app.net.message.PairEnvelope
import app.net.message.RegisterRequest
import app.net.message.Response
import app.net.message.Snapshot
import app.net.social.PageList
import com.client.protocol.common.Header
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import org.json.JSONObject
import proto.nano.api.user.msg.SettingsUpdateRequest

/**
 * API请求工具类
 * 集中管理所有网络请求，提供统一的请求方法
 */
object ApiRequests {
    
    /**
     * 获取错误消息
     */
    private fun getErrorMessageFor(context: Context, errorCode: Int): String {
        // ERROR_EOF and any unlisted code both map to error_req_fail, so a new error code needs
        // its own branch to get a distinct message.
        return when (errorCode) {
            HttpConfig.ErrorCodes.ERROR_CONNECT_TIMEOUT -> 
                context.getString(R.string.error_request_timeout)
            HttpConfig.ErrorCodes.ERROR_READ_FAIL -> 
                context.getString(R.string.error_read_fail)
            HttpConfig.ErrorCodes.ERROR_UNKNOWN_HOST -> 
                context.getString(R.string.error_net_disconnect)
            HttpConfig.ErrorCodes.ERROR_EOF -> 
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
            val rspHeader = MsgClient.appHeader(context, HttpConfig.ApiCodes.API_LOCATION_REPORT)
            val locReq = CacheReply().apply {
                header = rspHeader
                info = locReqParams
            }

            // A result that is not a ByteArray becomes null through the safe cast and is reported
            // like a failed request.
            val stateResponse = MsgClient.postObj(locReq, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader as Header) as? ByteArray

            val msg = Message().apply {
                what = HttpConfig.Callbacks.MSG_TOAST_ERROR
            }

            stateResponse?.let { response ->
                try {
                    val stateRspData = HeaderEnvelope.parseFrom(response)
                    if (stateRspData.header?.code == 0) {
                        msg.what = HttpConfig.Callbacks.MSG_LBS
                        msg.obj = stateRspData
                    } else {
                        msg.obj = stateRspData.header?.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    // A body that fails to parse still falls through to sendMessage. The handler
                    // then gets the failure `what` with a null obj, so it must not assume obj is a
                    // String.
                    e.printStackTrace()
                }
            } ?: run {
                // Only a null response reaches this branch. code is read from the same header
                // passed to postObj, after the call, so whatever code is left there picks the
                // text.
                msg.obj = getErrorMessageFor(context, rspHeader.code)
            }

            // With a null handler the message is built but never delivered, and the request still
            // takes place.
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
            // 10003 is written as a literal here, while some other tasks take their code from
            // HttpConfig.ApiCodes. The header code chooses the server operation.
            val rspHeader = MsgClient.appHeader(context, 10003)
            val loginResp = RegisterRequest().apply {
                header = rspHeader
                body = loginReqParams
            }

            val loginRspData = MsgClient.postObj(loginResp, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            // The failure `what` is 1006, and it stays 1006 on a parse error or a null response.
            val msg = Message.obtain().apply {
                what = 1006
            }

            loginRspData?.let { response ->
                try {
                    val loginRspData2 = LoginResponse.parseFrom(response)
                    if (loginRspData2.header.code == 0) {
                        msg.what = 1005
                        msg.obj = loginRspData2.body
                        
                        // Login data is stored before sendMessage below, so a handler reacting to
                        // 1005 already sees the new user key and session.
                        loginRspData2.body?.let { data ->
                            AppConfig2.setUserKey(data.userKey)
                            AppConfig2.setSessionId(data.sessionId)
                            // Nickname and avatar are taken from the request parameters, not the
                            // response. Only the user key and session come back from the server.
                            AppConfig2.setNickname(loginReqParams.nickname)
                            // avator must hold at least one entry. Index 0 of an empty array
                            // throws, and the catch below handles only the protobuf parse
                            // exception, so run() would end without sending a message.
                            AppConfig2.setAvatar(loginReqParams.avator[0])
                        }
                    } else {
                        msg.obj = loginRspData2.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.code)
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
            val rspHeader = MsgClient.appHeader(context, HttpConfig.ApiCodes.API_COIN_EDIT)
            val coinEditReq = CacheReply().apply {
                header = rspHeader
                info = coinEditParams
            }

            val coinEditRspData = MsgClient.postObj(coinEditReq, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader as Header) as? ByteArray

            val msg = Message().apply {
                what = HttpConfig.Callbacks.MSG_COINEDIT_ERROR
            }

            coinEditRspData?.let { response ->
                try {
                    val coinRspData2 = HeaderEnvelope.parseFrom(response)
                    if (coinRspData2.header?.code == 0) {
                        msg.what = HttpConfig.Callbacks.MSG_COINEDIT
                        msg.obj = coinRspData2.extra
                    } else {
                        msg.obj = coinRspData2.header?.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.code)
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
            val rspHeader = MsgClient.appHeader(context, 10006)
            val requestSpan = PageEnvelope.Range().apply {
                this.start = this@CharmRewardTask.start
                this.end = this@CharmRewardTask.end
            }
            val spanRequest = PageEnvelope().apply {
                header = rspHeader
                body = requestSpan
            }

            val charmRewardResponse = MsgClient.postObj(spanRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1014
            }

            charmRewardResponse?.let { response ->
                try {
                    val charmRewardData2 = CharmRewardResponse.parseFrom(response)
                    if (charmRewardData2.header.code == 0) {
                        msg.what = 1013
                        msg.obj = charmRewardData2.data
                        // On success arg1 echoes the requested end, so the handler can tell which
                        // span the data belongs to without keeping its own state.
                        msg.arg1 = end
                        
                        // User id and token are stored before the message is sent, so the handler
                        // for 1013 reads the new values.
                        charmRewardData2.data?.let { data ->
                            AppConfig2.setUserId(data.uid)
                            AppConfig2.setToken(data.token)
                        }
                        
                        // 更新本地状态
                        AppConfig2.setChanceCount(0)
                        AppConfig2.setRewardClaimed(true)
                        AppConfig2.setState(1)
                        // Adds one to the locally stored charm, not a server value. For example, a
                        // stored 4 becomes 5 after each successful call.
                        AppConfig2.setCharm(AppConfig2.charm + 1)
                        AppConfig2.setPendingSync(false)
                        AppConfig2.setLastRewardTime(0L)
                    } else if (AppConfig.pushTypeMessage == charmRewardData2.header.code) {
                        // 需要VIP权益
                        val extJson = JSONObject()
                        // This branch never sets obj. The handler still receives 1014 with a null
                        // obj while the pay screen opens, so it should not show a toast for a null
                        // text.
                        extJson.put("reason", "charm")
                        PropsService.factory.create().logAction(
                            ActionCodes.charmPopup, 
                            1, 
                            extJson.toString()
                        )
                        // openPay is called with the task's context from inside run(). The message
                        // below is sent only after that call returns.
                        ActivityNavigator.openPay(context)
                    } else {
                        msg.obj = charmRewardData2.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10008
     */
    class TwoIntRequestTask(
        private val context: Context,
        private val end: Int,
        private val start: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, 10008)
            val body = PairEnvelope.Span().apply {
                this.end = this@TwoIntRequestTask.end
                this.start = this@TwoIntRequestTask.start
            }
            val twoIntRequest = PairEnvelope().apply {
                header = rspHeader
                this.body = body
            }

            val stateRspDataNull = MsgClient.postObj(twoIntRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1048
            }

            stateRspDataNull?.let { response ->
                try {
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
                msg.obj = getErrorMessageFor(context, rspHeader.code)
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
            val rspHeader = MsgClient.appHeader(context, 10014)
            val giftRequest = CacheReply().apply {
                header = rspHeader
                // The request carries empty GiftParams, so the gift list depends only on the
                // header.
                info = CacheReply.Extras()
            }

            val tzRsp = MsgClient.postObj(giftRequest, HttpConfig.ServerConfig.msgUrl(), rspHeader)
            val msg = Message.obtain().apply {
                what = 1028
            }

            tzRsp?.let { response ->
                try {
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
                msg.obj = getErrorMessageFor(context, rspHeader.code)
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
            val rspHeader = MsgClient.appHeader(context, HttpConfig.ApiCodes.API_XP_UPLOAD)
            val xpUploadRequest = CacheReply().apply {
                header = rspHeader
                info = xpUploadParams
            }

            val uploadResponse = MsgClient.postObj(xpUploadRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader as Header) as? ByteArray

            val msg = Message().apply {
                what = HttpConfig.Callbacks.MSG_XP_UPLOAD_ERROR
            }

            uploadResponse?.let { response ->
                try {
                    val xpUploadResponse = HeaderEnvelope.parseFrom(response)
                    if (xpUploadResponse.header?.code == 0) {
                        msg.what = HttpConfig.Callbacks.MSG_XP_UPLOAD
                        msg.obj = xpUploadResponse.extra
                    } else {
                        msg.obj = xpUploadResponse.header?.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.code)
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
            val rspHeader = MsgClient.appHeader(context, 10016)
            val param = PageResult.PageCount().apply {
                this.value = this@RecommendTask.id
            }
            val recommendRequest = PageResult().apply {
                info = rspHeader
                this.count = param
            }

            val listResponsePrimitives = MsgClient.postObj(recommendRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1042
            }

            listResponsePrimitives?.let { response ->
                try {
                    val listResponsePrimitives2 = CacheUpdate2.parseFrom(response)
                    // arg1 carries the server code on every parsed path. This lets the handler
                    // tell the pushTypeLike case, which has a null obj, apart from ordinary
                    // failures.
                    msg.arg1 = listResponsePrimitives2.entry.code
                    if (msg.arg1 == 0) {
                        msg.what = 1041
                        msg.obj = listResponsePrimitives2.batch
                        
                        // The stored user id comes from the response data, and only on success.
                        listResponsePrimitives2.batch?.let { data ->
                            AppConfig2.setUserId(data.count)
                        }
                    } else if (msg.arg1 == AppConfig.pushTypeLike) {
                        // 需要VIP权益
                        val extJson = JSONObject()
                        // Logs the action and opens the pay screen. msg stays at 1042 with a null
                        // obj and is still sent.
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
                msg.obj = getErrorMessageFor(context, rspHeader.code)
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
            val rspHeader = MsgClient.appHeader(context, 10017)
            val settingsRequest = SettingsUpdateRequest().apply {
                header = rspHeader
                params = settingsParams
            }

            val settingsResponse = MsgClient.postObj(settingsRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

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
                msg.obj = getErrorMessageFor(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10023
     */
    class CardTypeReportTask(
        private val context: Context,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, 10023)
            val userInfoRequest = CacheReply().apply {
                header = rspHeader
                info = CacheReply.Extras()
            }

            val simpleResponse = MsgClient.postObj(userInfoRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1016
            }

            simpleResponse?.let { response ->
                try {
                    val responseData2 = CacheConfig.parseFrom(response)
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
                            // avatarNum is the length of the returned avatar array. For example,
                            // three avatars give 3.
                            jsonObject.put("avatarNum", data.policy.avator.size)
                        } else {
                            jsonObject.put("hasGotUser", false)
                        }
                    } else {
                        msg.obj = responseData2.header.message
                        // arg1 is set to the failure code only on this branch. On success it stays
                        // at its default.
                        msg.arg1 = responseData2.header.code
                        jsonObject.put("hasGotUser", false)
                    }
                    // cardType is 2 when gender equals stateTwo or vipStatus is 1, and 1
                    // otherwise. It is added whether or not the request succeeded.
                    if (AppConfig2.gender == AppConfig.stateTwo || AppConfig2.vipStatus == 1) {
                        jsonObject.put("cardType", 2)
                    } else {
                        jsonObject.put("cardType", 1)
                    }
                    // The log runs only when a body was parsed. A null response or a parse failure
                    // sends the message without logging.
                    PropsService.factory.create()
                        .log(ActionCodes.avatarUploadAttempt, 74, jsonObject.toString())
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.code)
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
            val rspHeader = MsgClient.appHeader(context, 10024)
            val intKey = PageMeta.PageSize().apply {
                value = code
            }
            val intRequest = PageMeta().apply {
                info = rspHeader
                size = intKey
            }

            val intMessages = MsgClient.postObj(intRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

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
                msg.obj = getErrorMessageFor(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10025
     */
    class FourIntRequestTask(
        private val context: Context,
        private val page: Int,
        private val offset: Int,
        private val limit: Int,
        private val total: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, 10025)
            val fourIntKey = PageQuery.PageRange().apply {
                this.page = this@FourIntRequestTask.page
                this.offset = this@FourIntRequestTask.offset
                // The limit argument goes into the size field.
                this.limit = limit
                this.total = this@FourIntRequestTask.total
            }
            val fourIntRequest = PageQuery().apply {
                header = rspHeader
                this.range = fourIntKey
            }

            val fourIntResponse = MsgClient.postObj(fourIntRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1074
            }

            fourIntResponse?.let { response ->
                try {
                    val intResponseData2 = Snapshot.parseFrom(response)
                    if (intResponseData2.header.code == 0) {
                        msg.what = 1073
                        msg.obj = intResponseData2.batch
                        // On success arg1 and arg2 echo offset and limit, so a paging handler
                        // knows which window the data fills. They are not set on failure.
                        msg.arg1 = offset
                        msg.arg2 = limit
                    } else {
                        msg.obj = intResponseData2.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10028
     */
    class ItemStatusTask(
        private val context: Context,
        private val value: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, 10028)
            val intValue = PageResult.PageCount().apply {
                this.value = this@ItemStatusTask.value
            }
            val oneIntRequest = PageResult().apply {
                info = rspHeader
                count = intValue
            }

            val oneIntNullResponse = MsgClient.postObj(oneIntRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1082
            }

            oneIntNullResponse?.let { response ->
                try {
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
                msg.obj = getErrorMessageFor(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10032
     */
    class StringArrayRequestTask2(
        private val context: Context,
        private val key: String,
        private val count: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, 10032)
            val arrayParams = CacheRequest.KeyList().apply {
                // A one-element array, so the loop runs once and the request always carries
                // exactly one key. count goes separately into batch.
                val keyArray = arrayOfNulls<String>(1)
                for (i in keyArray.indices) {
                    keyArray[i] = this@StringArrayRequestTask2.key
                }
                this.keys = keyArray
                this.count = this@StringArrayRequestTask2.count
            }
            val stringArrayParams = CacheRequest().apply {
                header = rspHeader
                body = arrayParams
            }

            val stringArrayParamsResponse = MsgClient.postObj(stringArrayParams, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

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
                msg.obj = getErrorMessageFor(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 11009
     */
    class SocialQueryTask(
        private val context: Context,
        private val userId: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, 11009)
            val queryParams = PageMeta.PageSize().apply {
                this.value = this@SocialQueryTask.userId
            }
            val queryRequest = PageMeta().apply {
                info = rspHeader
                size = queryParams
            }

            // Posts to socialUrl rather than msgUrl.
            val queryResponse = MsgClient.postObj(queryRequest, 
                HttpConfig.ServerConfig.socialUrl(), rspHeader)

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
                msg.obj = getErrorMessageFor(context, rspHeader.code)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 11006
     */
    class StringCodeRequestTask(
        private val context: Context,
        private val key: String,
        private val type: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, 11006)
            val stringParam = KeyRequest.Body().apply {
                this.key = this@StringCodeRequestTask.key
            }
            val stringCodeRequest = KeyRequest().apply {
                header = rspHeader
                body = stringParam
            }

            // Unlike the msgUrl tasks, this call and SocialQueryTask post to socialUrl.
            val id = MsgClient.postObj(stringCodeRequest, 
                HttpConfig.ServerConfig.socialUrl(), rspHeader)

            val serviceMessages = Message.obtain().apply {
                what = 1076
                // type is never sent to the server. It is set before the post so that it reaches
                // the handler unchanged on success, failure and null response.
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
                serviceMessages.obj = getErrorMessageFor(context, rspHeader.code)
            }

            handler?.sendMessage(serviceMessages)
        }
    }
}
