/*
 * Groups the rating requests behind one object. Most calls forward to ApiRequests with the
 * caller's handler. The high-score list is fetched here instead: UserListTask runs on AppExecutor,
 * builds a 10010 PageQuery, posts it with ProtoHttpClient and reports through the handler. It
 * sends 1019 with the list body or 1020 with an error text, so results arrive on the thread of the
 * handler's looper.
 */
package com.solvano.heyfive.api

import android.content.Context
import android.os.Handler
import android.os.Message
import app.net.message.PageQuery
import app.net.social.PageList
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.AppExecutor
import com.solvano.heyfive.util.ApiUrls
import com.solvano.heyfive.util.ProtoHttpClient

/**
 * The rating calls: the next user to rate (1015/1016), a score (1047/1048), the high-score lists
 * (10010, 1019/1020) and removing users from them (1021/1022).
 */
object ScoreApi {

    /** The server hands out the next user not yet rated; the layout skips ids it already holds. */
    fun requestScoreUser(context: Context, lastUserScoreId: Int, handler: Handler?) {
        ApiRequests.fetchUserToRate(context, handler)
    }

    fun submitScore(context: Context, score: Int, userScoreId: Int, handler: Handler?) {
        ApiRequests.submitCardScore(context, score, userScoreId, handler)
    }

    fun deleteUsers(context: Context, userKeys: Array<String>, handler: Handler?) {
        ApiRequests.removeHighScoreUsers(context, userKeys, handler)
    }

    /** type 1: who scored me high, 2: whom I scored high; pages start at 1. */
    fun requestUserList(context: Context, type: Int, page: Int, size: Int, handler: Handler?) {
        // Returns at once. The result comes later as a message on handler, or is dropped when
        // handler is null.
        AppExecutor.getInstance().execute(UserListTask(context, type, page, size, handler))
    }

    /**
     * 10010
     */
    class UserListTask(
        private val context: Context,
        private val type: Int,
        private val page: Int,
        private val size: Int,
        private val handler: Handler?
    ) : Runnable {
        override fun run() {
            // The same header is sent with the request and passed to send, and its code is read
            // afterwards when there is no response.
            val rspHeader = ProtoHttpClient.buildHeader(context, 10010)
            val request = PageQuery().apply {
                header = rspHeader
                range = PageQuery.PageRange().apply {
                    // this@UserListTask is needed because PageRange has its own page, offset and
                    // limit, which would shadow the task's fields inside apply.
                    page = this@UserListTask.page
                    // The list type travels in the offset field; for example, type 2, page 1 and
                    // size 20 send page 1, offset 2, limit 20.
                    offset = this@UserListTask.type
                    limit = this@UserListTask.size
                }
            }
            val response = ProtoHttpClient.send(request, ApiUrls.ServerConfig.msgUrl(), rspHeader)

            val msg = Message.obtain().apply {
                // Starts as the failure code, so every path that does not succeed reports 1020.
                what = 1020
            }
            response?.let {
                try {
                    val pageList = PageList.parseFrom(it)
                    // Only header code 0 counts as success; any other code reports the server's
                    // message text.
                    if (pageList.header.code == 0) {
                        msg.what = 1019
                        msg.obj = pageList.body
                    } else {
                        msg.obj = pageList.header.message
                    }
                } catch (e: InvalidProtocolBufferNanoException) {
                    // A reply that cannot be parsed is still reported as 1020, with obj left null.
                    e.printStackTrace()
                }
            } ?: run {
                // With no response at all, the error text is looked up from the code left in the
                // header.
                msg.obj = ApiRequests.getErrorMessageFor(ApiRequests.instance, context, rspHeader.code)
            }
            // Sent on every path once the request has ended.
            handler?.sendMessage(msg)
        }
    }
}
