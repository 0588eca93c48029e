package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import org.json.JSONObject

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
        private val locReqParams: Loc.LocReqParams?,
        private val handler: Handler?
    ) : Runnable {
        /**
         * Every task follows this pattern. Build a header for the API code, post it synchronously,
         * then send one Message. That message starts with the failure `what` and switches to the
         * success `what` only when the parsed header reports uiCode 0.
         */
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, HttpConfig.ApiCodes.API_LOCATION_REPORT)
            val locReq = Loc.LocReq().apply {
                stHeader = rspHeader
                req = locReqParams
            }

            // A result that is not a ByteArray becomes null through the safe cast and is reported
            // like a failed request.
            val stateResponse = MsgClient.postObj(locReq, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader as AppHeader) as? ByteArray

            val msg = Message().apply {
                what = HttpConfig.Callbacks.MSG_TOAST_ERROR
            }

            stateResponse?.let { response ->
                try {
                    val stateRspData = State.StateRspData.parseFrom(response)
                    if (stateRspData.stHeader?.uiCode == 0) {
                        msg.what = HttpConfig.Callbacks.MSG_LBS
                        msg.obj = stateRspData
                    } else {
                        msg.obj = stateRspData.stHeader?.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    // A body that fails to parse still falls through to sendMessage. The handler
                    // then gets the failure `what` with a null obj, so it must not assume obj is a
                    // String.
                    e.printStackTrace()
                }
            } ?: run {
                // Only a null response reaches this branch. uiError is read from the same header
                // passed to postObj, after the call, so whatever code is left there picks the
                // text.
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
        private val loginReqParams: Common.LoginReqParams,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // 10003 is written as a literal here, while some other tasks take their code from
            // HttpConfig.ApiCodes. The header code chooses the server operation.
            val rspHeader = MsgClient.appHeader(context, 10003)
            val loginResp = Common.LoginReq().apply {
                stHeader = rspHeader
                params = loginReqParams
            }

            val loginRspData = MsgClient.postObj(loginResp, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            // The failure `what` is 1006, and it stays 1006 on a parse error or a null response.
            val msg = Message.obtain().apply {
                what = 1006
            }

            loginRspData?.let { response ->
                try {
                    val loginRspData2 = Common.LoginRspData2.parseFrom(response)
                    if (loginRspData2.stHeader.uiCode == 0) {
                        msg.what = 1005
                        msg.obj = loginRspData2.data
                        
                        // Login data is stored before sendMessage below, so a handler reacting to
                        // 1005 already sees the new user key and session.
                        loginRspData2.data?.let { data ->
                            AppConfig2.setUserKey(data.strUserKey)
                            AppConfig2.setSessionId(data.strSession)
                            // Nickname and avatar are taken from the request parameters, not the
                            // response. Only the user key and session come back from the server.
                            AppConfig2.setNickname(loginReqParams.pchNickName)
                            // pchAvatar must hold at least one entry. Index 0 of an empty array
                            // throws, and the catch below handles only the protobuf parse
                            // exception, so run() would end without sending a message.
                            AppConfig2.setAvatar(loginReqParams.pchAvatar[0])
                        }
                    } else {
                        msg.obj = loginRspData2.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10004 - 金币编辑
     */
    class CoinEditTask(
        private val context: Context,
        private val coinEditParams: CoinEdit.CoinEditParams?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, HttpConfig.ApiCodes.API_COIN_EDIT)
            val coinEditReq = CoinEdit.CoinEditReq().apply {
                stHeader = rspHeader
                params = coinEditParams
            }

            val coinEditRspData = MsgClient.postObj(coinEditReq, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader as AppHeader) as? ByteArray

            val msg = Message().apply {
                what = HttpConfig.Callbacks.MSG_COINEDIT_ERROR
            }

            coinEditRspData?.let { response ->
                try {
                    val coinRspData2 = CoinEdit.CoinRspData2.parseFrom(response)
                    if (coinRspData2.stHeader?.uiCode == 0) {
                        msg.what = HttpConfig.Callbacks.MSG_COINEDIT
                        msg.obj = coinRspData2.data
                    } else {
                        msg.obj = coinRspData2.stHeader?.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val requestSpan = NetworkModels.RequestSpan().apply {
                this.start = this@CharmRewardTask.start
                this.end = this@CharmRewardTask.end
            }
            val spanRequest = NetworkModels.SpanRequest().apply {
                stHeader = rspHeader
                span = requestSpan
            }

            val charmRewardResponse = MsgClient.postObj(spanRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1014
            }

            charmRewardResponse?.let { response ->
                try {
                    val charmRewardData2 = NetworkModels.CharmRewardResponseData2.parseFrom(response)
                    if (charmRewardData2.stHeader.uiCode == 0) {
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
                    } else if (AppConfig.pushTypeMessage == charmRewardData2.stHeader.uiCode) {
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
                        msg.obj = charmRewardData2.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val body = State.Body().apply {
                this.end = this@TwoIntRequestTask.end
                this.start = this@TwoIntRequestTask.start
            }
            val twoIntRequest = State.TwoIntRequest().apply {
                stHeader = rspHeader
                data = body
            }

            val stateRspDataNull = MsgClient.postObj(twoIntRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1048
            }

            stateRspDataNull?.let { response ->
                try {
                    val stateRspDataNull2 = State.StateRspDataNull2.parseFrom(response)
                    if (stateRspDataNull2.stHeader.uiCode == 0) {
                        msg.what = 1047
                        msg.obj = stateRspDataNull2.data
                    } else {
                        msg.obj = stateRspDataNull2.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val giftRequest = GiftSign.GiftRequest().apply {
                stHeader = rspHeader
                // The request carries empty GiftParams, so the gift list depends only on the
                // header.
                params = GiftSign.GiftParams()
            }

            val tzRsp = MsgClient.postObj(giftRequest, HttpConfig.ServerConfig.msgUrl(), rspHeader)
            val msg = Message.obtain().apply {
                what = 1028
            }

            tzRsp?.let { response ->
                try {
                    val list = GiftSign.GiftListRspData.parseFrom(response)
                    if (list.stHeader.uiCode == 0) {
                        msg.what = 1027
                        msg.obj = list.data
                    } else {
                        msg.obj = list.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10015 - 保存用户自拍图
     */
    class XpUploadTask2(
        private val context: Context,
        private val xpUploadParams: NetworkModels.XpUploadParams?,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, HttpConfig.ApiCodes.API_XP_UPLOAD)
            val xpUploadRequest = NetworkModels.XpUploadRequest().apply {
                stHeader = rspHeader
                params = xpUploadParams
            }

            val uploadResponse = MsgClient.postObj(xpUploadRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader as AppHeader) as? ByteArray

            val msg = Message().apply {
                what = HttpConfig.Callbacks.MSG_XP_UPLOAD_ERROR
            }

            uploadResponse?.let { response ->
                try {
                    val xpUploadResponse = NetworkModels.XpUploadResponse.parseFrom(response)
                    if (xpUploadResponse.stHeader?.uiCode == 0) {
                        msg.what = HttpConfig.Callbacks.MSG_XP_UPLOAD
                        msg.obj = xpUploadResponse.data
                    } else {
                        msg.obj = xpUploadResponse.stHeader?.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val param = State.Param().apply {
                this.id = this@RecommendTask.id
            }
            val recommendRequest = State.RecommendRequest().apply {
                stHeader = rspHeader
                this.param = param
            }

            val listResponsePrimitives = MsgClient.postObj(recommendRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1042
            }

            listResponsePrimitives?.let { response ->
                try {
                    val listResponsePrimitives2 = State.ListResponsePrimitives2.parseFrom(response)
                    // arg1 carries the server uiCode on every parsed path. This lets the handler
                    // tell the pushTypeLike case, which has a null obj, apart from ordinary
                    // failures.
                    msg.arg1 = listResponsePrimitives2.stHeader.uiCode
                    if (msg.arg1 == 0) {
                        msg.what = 1041
                        msg.obj = listResponsePrimitives2.data
                        
                        // The stored user id comes from the response data, and only on success.
                        listResponsePrimitives2.data?.let { data ->
                            AppConfig2.setUserId(data.data)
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
                        msg.obj = listResponsePrimitives2.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
            }

            handler?.sendMessage(msg)
        }
    }

    /**
     * 10017 - 各种状态的设定
     */
    class SettingsUpdateTask2(
        private val context: Context,
        private val settingsParams: NetworkModels.SettingsParams,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            val rspHeader = MsgClient.appHeader(context, 10017)
            val settingsRequest = NetworkModels.SettingsRequest().apply {
                stHeader = rspHeader
                params = settingsParams
            }

            val settingsResponse = MsgClient.postObj(settingsRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1040
            }

            settingsResponse?.let { response ->
                try {
                    val settingsResponse = NetworkModels.SettingsResponse.parseFrom(response)
                    if (settingsResponse.head.uiCode == 0) {
                        msg.what = 1039
                        msg.obj = settingsResponse.data
                    } else {
                        msg.obj = settingsResponse.head.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val userInfoRequest = NetworkModels.UserInfoRequest().apply {
                stHeader = rspHeader
                params = NetworkModels.UserInfoParams()
            }

            val simpleResponse = MsgClient.postObj(userInfoRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1016
            }

            simpleResponse?.let { response ->
                try {
                    val responseData2 = NetworkModels.SimpleResponse.parseFrom(response)
                    val jsonObject = JSONObject()

                    if (responseData2.stHeader.uiCode == 0) {
                        msg.what = 1015
                        msg.obj = responseData2.data

                        val data = responseData2.data
                        // hasGotUser is true only when both data and data.user are present. Every
                        // other parsed case records false.
                        if (data != null && data.user != null) {
                            jsonObject.put("hasGotUser", true)
                            jsonObject.put("userid", data.user.uid)
                            // avatarNum is the length of the returned avatar array. For example,
                            // three avatars give 3.
                            jsonObject.put("avatarNum", data.user.avatar.size)
                        } else {
                            jsonObject.put("hasGotUser", false)
                        }
                    } else {
                        msg.obj = responseData2.stHeader.pchMsg
                        // arg1 is set to the failure code only on this branch. On success it stays
                        // at its default.
                        msg.arg1 = responseData2.stHeader.uiCode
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
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val intKey = NetworkModels.IntKey().apply {
                status = code
            }
            val intRequest = NetworkModels.IntRequest().apply {
                stHeader = rspHeader
                key = intKey
            }

            val intMessages = MsgClient.postObj(intRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1072
            }

            intMessages?.let { response ->
                try {
                    val stringResponseData2 = NetworkModels.StringResponseData2.parseFrom(response)
                    if (stringResponseData2.stHeader.uiCode == 0) {
                        msg.what = 1071
                        msg.obj = stringResponseData2.data
                    } else {
                        msg.obj = stringResponseData2.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val fourIntKey = NetworkModels.FourIntKey().apply {
                this.page = this@FourIntRequestTask.page
                this.offset = this@FourIntRequestTask.offset
                // The limit argument goes into the size field.
                this.size = limit
                this.total = this@FourIntRequestTask.total
            }
            val fourIntRequest = NetworkModels.FourIntRequest().apply {
                stHeader = rspHeader
                this.key = fourIntKey
            }

            val fourIntResponse = MsgClient.postObj(fourIntRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1074
            }

            fourIntResponse?.let { response ->
                try {
                    val intResponseData2 = NetworkModels.IntResponseData2.parseFrom(response)
                    if (intResponseData2.stHeader.uiCode == 0) {
                        msg.what = 1073
                        msg.obj = intResponseData2.data
                        // On success arg1 and arg2 echo offset and limit, so a paging handler
                        // knows which window the data fills. They are not set on failure.
                        msg.arg1 = offset
                        msg.arg2 = limit
                    } else {
                        msg.obj = intResponseData2.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val intValue = Common.IntValue().apply {
                this.value = this@ItemStatusTask.value
            }
            val oneIntRequest = Common.OneIntRequest().apply {
                stHeader = rspHeader
                data = intValue
            }

            val oneIntNullResponse = MsgClient.postObj(oneIntRequest, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1082
            }

            oneIntNullResponse?.let { response ->
                try {
                    val simpleEmptyResponse = Common.SimpleEmptyResponse.parseFrom(response)
                    if (simpleEmptyResponse.stHeader.uiCode == 0) {
                        msg.what = 1081
                        msg.obj = simpleEmptyResponse.data
                    } else {
                        msg.obj = simpleEmptyResponse.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val arrayParams = NetworkModels.ArrayParams().apply {
                // A one-element array, so the loop runs once and the request always carries
                // exactly one key. count goes separately into batch.
                val keyArray = arrayOfNulls<String>(1)
                for (i in keyArray.indices) {
                    keyArray[i] = this@StringArrayRequestTask2.key
                }
                this.key = keyArray
                batch = count
            }
            val stringArrayParams = NetworkModels.StringArrayParams().apply {
                stHeader = rspHeader
                data = arrayParams
            }

            val stringArrayParamsResponse = MsgClient.postObj(stringArrayParams, 
                HttpConfig.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1098
            }

            stringArrayParamsResponse?.let { response ->
                try {
                    val stringArrayRsp = NetworkModels.StringArrayRsp.parseFrom(response)
                    // arg1 holds the server uiCode on every parsed path. It stays 0 on success,
                    // and on a null response it keeps the Message default.
                    msg.arg1 = stringArrayRsp.stHeader.uiCode
                    if (msg.arg1 == 0) {
                        msg.what = 1097
                        msg.obj = stringArrayRsp.data
                    } else {
                        msg.obj = stringArrayRsp.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val queryParams = NetworkModels.QueryParams().apply {
                this.userId = this@SocialQueryTask.userId
            }
            val queryRequest = NetworkModels.QueryRequest().apply {
                stHeader = rspHeader
                params = queryParams
            }

            // Posts to socialUrl rather than msgUrl.
            val queryResponse = MsgClient.postObj(queryRequest, 
                HttpConfig.ServerConfig.socialUrl(), rspHeader)

            val msg = Message.obtain().apply {
                what = 1086
            }

            queryResponse?.let { response ->
                try {
                    val queryResponse = NetworkModels.QueryResponse.parseFrom(response)
                    if (queryResponse.stHeader.uiCode == 0) {
                        msg.what = 1085
                        msg.obj = queryResponse.data
                    } else {
                        msg.obj = queryResponse.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                msg.obj = getErrorMessageFor(context, rspHeader.uiError)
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
            val stringParam = NetworkModels.StringParam().apply {
                this.key = this@StringCodeRequestTask.key
            }
            val stringCodeRequest = NetworkModels.StringCodeRequest().apply {
                stHeader = rspHeader
                params = stringParam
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
                    val uinCheckRspData = NetworkModels.UinCheckRspData.parseFrom(response)
                    if (uinCheckRspData.stHeader.uiCode == 0) {
                        serviceMessages.what = 1075
                        serviceMessages.obj = uinCheckRspData.data
                    } else {
                        serviceMessages.obj = uinCheckRspData.stHeader.pchMsg
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    e.printStackTrace()
                }
            } ?: run {
                serviceMessages.obj = getErrorMessageFor(context, rspHeader.uiError)
            }

            handler?.sendMessage(serviceMessages)
        }
    }
}
