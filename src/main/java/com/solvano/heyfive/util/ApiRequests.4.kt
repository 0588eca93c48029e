package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler
import android.os.Message
import com.blankj.utilcode.util.NetworkUtils
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.base.util.CommonUtil
import com.solvano.base.util.EmptyUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.MarkBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import proto.nano.api.account.msg.AccountRequest
import proto.nano.api.account.msg.AccountResponse
import proto.nano.api.common.msg.MarkReport
import proto.nano.api.common.msg.SettingsResponse
import app.net.message.CacheQuery
import app.net.message.CacheReply
import app.net.message.CacheResponse
import app.net.message.EmptyPageEnvelope
import app.net.message.ProfileStats
import app.net.message.HeaderEnvelope
import app.net.message.Record
import app.net.message.RegisterRequest
import proto.nano.api.user.msg.SettingsUpdateRequest

/**
 * Every fetch method only queues a task on AppExecutor and returns at once. Results arrive later
 * as a Message on mHandler's thread, and a null handler means the result is dropped.
 */
object ApiRequests {

    fun checkPhotos(mContext: Context, paths: Array<String>, mHandler: Handler?) {
        // This Message is either sent here or handed to GetTagListTask, never both. A Message
        // already queued on a Handler must not be sent a second time.
        Message.obtain().apply {
            what = 1008

            // An empty path array is answered at once with what 1008 and a string in obj, without
            // using the executor.
            if (EmptyUtils.isEmpty(paths)) {
                obj = mContext.getString(R.string.string_id_please_check_photo_is_existed)
                mHandler?.sendMessage(this)
            } else {
                AppExecutor.getInstance().execute(GetTagListTask(mContext, paths, this, mHandler))
            }
        }
    }

    fun fetchUserByPhone(context: Context, telephone: String, mHandler: Handler?) {
        AppExecutor.getInstance().execute(StringRequestTask(context, telephone, mHandler))
    }

    fun fetchItemById(context: Context, id: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(RecommendTask(context, id, mHandler))
    }

    fun fetchPageOfItems(context: Context, sceneCode: Int, page: Int, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(TwoIntRequestTask(context, sceneCode, page, mHandler))
    }

    fun fetchUserPage(context: Context, telephone: String, token: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(LoginTask(context, telephone, token, mHandler))
    }

    fun fetchSummary(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(UserInfoTask(context, mHandler))
    }

    fun fetchDetails(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ConfigFetchTask(context, mHandler))
    }

    fun fetchStatus(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(DetailFetchTask(context, mHandler))
    }

    fun fetchProfile(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SettingsTask(context, mHandler))
    }

    fun fetchNotices(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ListRequestTask(context, mHandler))
    }

    fun fetchConfig(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ProfileQueryTask(context, mHandler))
    }

    fun fetchFirstPage(context: Context, mHandler: Handler?) {
        // This is the same as syncRecords(context, 0, 0, ...), so it also runs the notification
        // check.
        syncRecords(context, 0, 0, mHandler)
    }

    /**
     * 错误提示
     */
    private fun getErrorMessage(context: Context, status: Int): String {
        // The returned text depends only on NetworkUtils.isConnected(). Connected gives the
        // data-null toast; otherwise it gives the network-error toast. The status value does not
        // appear in the result.
        return if (NetworkUtils.isConnected()) {
            val detail = "$status, data is null"
            context.getString(R.string.string_id_toast_data_null)
        } else {
            context.getString(R.string.string_id_toast_network_error)
        }
    }

    fun fetchAccount(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(GiftListTask(context, mHandler))
    }

    fun fetchRange(context: Context, id: Int, age: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(IntPairRequestTask(context, id, age, mHandler))
    }

    fun fetchBanner(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(GetAccountTask(context, mHandler))
    }

    fun syncRecords(context: Context, type: Int, id: Int, mHandler: Handler?) {
        // The request is only queued. The notification check below runs straight away on the
        // calling thread and does not wait for the result. With notifications off it opens the
        // permission prompt instead of updating the prop with 81.
        AppExecutor.getInstance().execute(CharmRewardTask(context, type, id, mHandler))
        if (CommonUtil.isNotificationEnabled(context)) {
            PropsService.getInstance().updatePropif(ActionCodes.getCurrentAction(), 81, "")
        } else {
            PermissionUtils.openNotiPermission(context, true)
        }
    }

    fun fetchAlbum(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(IntRequestTask(context, type, mHandler))
    }

    fun fetchComments(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(IntRequestTask2(context, type, mHandler))
    }

    fun fetchFollowers(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(GetBalanceTask(context, type, mHandler))
    }

    fun fetchUserRelation(context: Context, targetUserKey: String, actionType: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ChatKickTask(context, targetUserKey, actionType, mHandler))
    }

    fun fetchUserList(context: Context, targetUserKey: String, actionCode: Int, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(StringCodeRequestTask(context, targetUserKey, actionCode, mHandler))
    }

    fun fetchMessages(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SetPrefTask(context, type, mHandler))
    }

    fun fetchFeed(context: Context, type: Int, age: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ItemQueryTask(context, type, age, mHandler))
    }

    fun fetchRecords(context: Context, type: Int, id: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ItemActionTask(context, type, id, mHandler))
    }

    fun fetchConversation(context: Context, conversationId: String, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ReportRequestTask(context, conversationId, mHandler))
    }

    fun fetchUserInfo(
        context: Context,
        targetUserKey: String,
        userActNo: Int,
        mHandler: Handler?
    ) {
        AppExecutor.getInstance()
            .execute(StringArrayRequestTask2(context, targetUserKey, userActNo, mHandler))
    }

    fun fetchTopics(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ItemStatusTask(context, type, mHandler))
    }

    fun fetchRecommend(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(CardTypeReportTask(context, mHandler))
    }

    fun fetchUserDetail(context: Context, targetUserKey: String, mHandler: Handler?) {
        // actionCode is fixed at 0. Other codes go through fetchUserList directly.
        fetchUserList(context, targetUserKey, 0, mHandler)
    }

    fun submitParams(context: Context, params: RegisterRequest.RegisterRequestBody, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SessionLoginTask(context, params, mHandler))
    }

    fun fetchGroups(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(GetSettingsTask(context, type, mHandler))
    }

    fun updateContents(context: Context, updateContent: Array<Record.Index.Key>, mHandler: Handler?) {
        // type is fixed at 1. Use updateContentsWithType for any other type.
        updateContentsWithType(context, 1, updateContent, mHandler)
    }

    fun fetchUserKeyInfo(context: Context, userKey: String, mHandler: Handler?) {
        AppExecutor.getInstance().execute(UserInfoRequestTask(context, userKey, mHandler))
    }

    fun fetchHome(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(GetUserProfileTask(context, mHandler))
    }

    fun updateContentsWithType(
        context: Context,
        type: Int,
        updateContent: Array<Record.Index.Key>,
        mHandler: Handler?
    ) {
        AppExecutor.getInstance().execute(SubmitFeedbackTask(context, updateContent, type, mHandler))
    }

    fun fetchSection(context: Context, type: Int, age: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(GetConfigTask(context, type, age, mHandler))
    }

    fun submitFeedback(context: Context, feedbackInfo: String, mHandler: Handler?) {
        AppExecutor.getInstance().execute(GetNoticeTask(context, feedbackInfo, mHandler))
    }

    fun fetchUsersByKeys(context: Context, targetUserKeyArrar: Array<String>, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(StringArrayRequestTask(context, targetUserKeyArrar, mHandler))
    }

    /**
     * 同步请求，返回值为 state == 1；失败时抛出 RuntimeException
     */
    fun checkSession(context: Context): Boolean {
        // Code 0 with a state other than 1 returns a normal false. Only a non-zero code, a parse
        // error or a null response throws.
        val header = ApiClient.createHeader(context, 10033)
        val request = CacheQuery()
        request.header = header
        val body = CacheQuery.Heartbeat()
        request.body = body
        val rsp = ApiClient.sendRequest(request, ApiUrls.getUserApiUrl(), header)
        var errorMsg: String? = null
        var isValid = false
        if (rsp != null) {
            try {
                val response = CacheResponse.parseFrom(rsp)
                if (response.header.code == 0) {
                    isValid = response.body.status == 1
                    return isValid
                }

                errorMsg = response.header.message
            } catch (e: InvalidProtocolBufferNanoException) {
                e.printStackTrace()
                errorMsg = "数据解析错误"
            }

        } else {
            errorMsg = getErrorMessage(context, header.code)
        }
        // The exception text is the server's msg, the fixed parse-error text, or the
        // connectivity-based text from getErrorMessage.
        throw RuntimeException(errorMsg)
    }

    fun fetchTargetUser(context: Context, targetUserKey: String, actionCode: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(TargetUserTask(context, targetUserKey, actionCode, mHandler))
    }

    fun fetchTargetUserPage(
        context: Context,
        targetUserKey: String,
        actionCode: Int,
        page: Int,
        mHandler: Handler?
    ) {
        AppExecutor.getInstance()
            .execute(StringIntRequestTask(context, targetUserKey, actionCode, page, mHandler))
    }

    /**
     * 同步请求，失败时抛出 RuntimeException
     */
    fun fetchUserToken(context: Context): HeaderEnvelope.EmptyMessage {

        // This blocks the calling thread like checkSession. It returns data only for code 0, and
        // every other outcome throws with the same message rules.
        val header = ApiClient.createHeader(context, 10037)
        val request = EmptyPageEnvelope()
        request.header = header
        val body = EmptyPageEnvelope.Marker()
        request.body = body
        val rsp = ApiClient.sendRequest(request, ApiUrls.getUserApiUrl(), header)
        var errorMsg: String? = null
        if (rsp != null) {
            try {
                val response = HeaderEnvelope.parseFrom(rsp)
                if (response.header.code == 0) {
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

    fun fetchUserTimeline(context: Context, userKey: String, age: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(RecordQueryTask(context, userKey, age, mHandler))
    }

    fun submitSettings(context: Context, params: SettingsUpdateRequest.Params, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SettingsUpdateTask2(context, params, mHandler))
    }

    fun fetchRankList(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SocialQueryTask(context, type, mHandler))
    }

    fun fetchLatest(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(EmptyRequestTask(context, mHandler))
    }

    fun fetchUserByKey(context: Context, targetUserKey: String, mHandler: Handler?) {
        // actionType is fixed at 0. Other types go through fetchUserRelation directly.
        fetchUserRelation(context, targetUserKey, 0, mHandler)
    }

    fun fetchByTypeAndKey(context: Context, ownUserNo: Int, targetUserKey: String, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(GetRecordTask(context, ownUserNo, targetUserKey, mHandler))
    }

    fun fetchByIds(context: Context, type: Int, age: Int, id: Int, mHandler: Handler?) {
        // GetDeviceTask takes age before type, which is the reverse of this method's parameter
        // order. Reordering either side changes which value the task treats as each.
        AppExecutor.getInstance().execute(GetDeviceTask(context, age, type, id, mHandler))
    }

    /**
     * JvmStatic lets Java callers write ApiRequests.saveSettings(...) without going through
     * INSTANCE.
     */
    @JvmStatic
    fun saveSettings(
        context: Context,
        actionCode: Int,
        alipayInfo: AccountRequest.Params.AlipayInfo?,
        settings: AccountRequest.Params.Settings?,
        mHandler: Handler?
    ) {
        AppExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                val header = ApiClient.createHeader(context, 12004)
                var request = AccountRequest()
                var requestParams = AccountRequest.Params()
                requestParams.actionType = actionCode
                // Only one payload is attached: alipayInfo for action 1 and settings for action 2.
                // Any other action sends neither.
                if (actionCode == 1) {
                    requestParams.alipayInfo = alipayInfo
                } else if (actionCode == 2) {
                    requestParams.settings = settings

                }
                request.header = header
                request.body = requestParams
                val rsp = ApiClient.sendRequest(request, ApiUrls.getAccountApiUrl(), header)
                var msg = Message.obtain()
                // 1056 is the default failure code and becomes 1055 only when the server code is
                // 0. A parse error leaves 1056 with obj null, so the handler must accept a null
                // obj on failure.
                msg.what = 1056
                if (rsp != null) {
                    try {
                        val response = AccountResponse.parseFrom(rsp)
                        if (response.header.code == 0) {
                            msg.what = 1055
                            msg.obj = response.data

                            // Code 0 does not ensure data is present, so obj may be null even on
                            // success. The AppConfig2 writes happen only for type 2, and they
                            // happen before the message is sent, so the handler already sees the
                            // new state.
                            if (response.data != null && response.data.type == 2) {
                                AppConfig2.updateState(response.data.state)
                                AppConfig2.setStateEnabled(response.data.enabled == 1)
                                AppConfig2.setStateDetail(response.data.detail)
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
        })

    }

    fun fetchGallery(context: Context, type: Int, age: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(IntPairRequestTask2(context, type, age, mHandler))
    }

    fun fetchTags(context: Context, type: Int, mHandler: Handler?) {
        AppExecutor.getInstance().execute(ConfigSyncTask(context, type, mHandler))
    }

    private class TargetUserTask internal constructor(
        private val context: Context,
        private val targetUser: String,
        private val actionCode: Int,
        private val mHandler: Handler?
    ) : Runnable {

        override fun run() {
            val header = ApiClient.createHeader(context, 10012)
            var request = ProfileStats()
            val requestParams = ProfileStats.NamedScore()
            requestParams.name = targetUser
            requestParams.score = actionCode
            // This envelope uses profile and stats instead of the header and body fields used by
            // the other requests.
            request.profile = header
            request.stats = requestParams
            val rsp = ApiClient.sendRequest(request, ApiUrls.getUserApiUrl(), header)
            val msg = Message.obtain()
            // 1024 means failure and 1023 means success. On a parse failure obj stays null.
            msg.what = 1024
            if (rsp != null) {
                try {
                    val response = HeaderEnvelope.parseFrom(rsp)
                    if (response.header.code == 0) {
                        msg.what = 1023
                        // arg1 carries actionCode back only on success, so one handler can tell
                        // the actions apart.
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

    private class SettingsTask internal constructor(
        private val context: Context,
        private val mHandler: Handler?
    ) : Runnable {

        override fun run() {
            val header = ApiClient.createHeader(context, 13002)
            var request = CacheReply()
            val requestParams = CacheReply.Extras()
            request.header = header
            request.info = requestParams
            val rsp = ApiClient.sendRequest(request, ApiUrls.getCommonApiUrl(), header)
            val msg = Message.obtain()
            // 1066 means failure and 1065 means success. As elsewhere, a parse failure leaves obj
            // null.
            msg.what = 1066
            if (rsp != null) {
                try {
                    val response = SettingsResponse.parseFrom(rsp)
                    if (response.header.code == 0) {
                        msg.what = 1065
                        msg.obj = response.data
                        // Account info and AppConfig2 are updated on the worker thread before the
                        // message goes out, so the handler reads the new values. openState is
                        // stored as a boolean that is true only for 1.
                        PhoneUtils.applyAccountInfo(response.data);
                        AppConfig2.updateState(response.data.openState == 1)
                        AppConfig2.setConfigValue(response.data.configValue)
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

    fun fetchGrid(context: Context, type: Int,  age: Int, id: Int, age2: Int, mHandler: Handler?) {
        AppExecutor.getInstance()
            .execute(FourIntRequestTask(context, type, age, id, age2, mHandler))
    }

    fun fetchHeader(context: Context, mHandler: Handler?) {
        AppExecutor.getInstance().execute(SettingsUpdateTask(context, mHandler))
    }

    fun uploadMarks(context: Context, markBeanList : ArrayList<MarkBean>, mHandler: Handler?) {
        AppExecutor.getInstance().execute(UploadListTask(context, markBeanList, mHandler))
    }

    /**
     * Each MarkBean is copied field by field, in list order. An empty list gives an empty array. A
     * field added to MarkBean is not reported unless it is copied here too.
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
        return markList.toTypedArray()
    }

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
