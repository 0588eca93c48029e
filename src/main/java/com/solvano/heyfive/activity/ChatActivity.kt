/*
 * Runs a one-to-one chat screen on an AVIM conversation. It loads pages of history into a
 * RecyclerView adapter, receives live messages through a listener registry, and sends text, image,
 * question, answer and similarity messages with push options attached. Two lists are kept in step:
 * allMessages holds every text or image message seen, for duplicate checks and for checking what
 * the local user already sent, while displayMessages backs the adapter and leaves out the user's
 * own type 2 and type 3 texts. onCreate needs a ConversationBean extra or the screen closes; it
 * then binds views, opens the client, fetches the conversation and queries history, and the live
 * listener is registered only after that first query returns. An offer banner, driven by stage,
 * chat quota and a 24-hour countdown, gates opening the chat; server replies come back through
 * handleMessage by code, and lifecycle callbacks keep unread counts, draft and last message in
 * ConversationRepository.
 */
package com.solvano.heyfive.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.avos.avoscloud.im.v2.AVIMClient
import com.avos.avoscloud.im.v2.AVIMClientEventHandler
import com.avos.avoscloud.im.v2.AVIMConversation
import com.avos.avoscloud.im.v2.AVIMException
import com.avos.avoscloud.im.v2.AVIMMessage
import com.avos.avoscloud.im.v2.AVIMMessageOption
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage
import com.google.gson.JsonObject
import app.net.message.CacheRequest3
import app.net.social.PageSummary
import com.jalviza.util.PhotoSelectLauncher
import com.solvano.base.util.StatusBarUtil
import com.solvano.base.util.ToastUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.ChatAdapter
import com.solvano.heyfive.bean.ChatEmojiBean
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.bean.MailBean
import com.solvano.heyfive.bean.PullData
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.db.ConversationRepository
import com.solvano.heyfive.notification.ConversationNotifier
import com.solvano.heyfive.notification.MessageHandler
import com.solvano.heyfive.notification.MessageHandler.ListenerRegistry.ConversationListener
import com.solvano.heyfive.notification.MessageHandler.ListenerRegistry.MailListener
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.EmojiHelper
import com.solvano.heyfive.util.JsonUtils
import com.solvano.heyfive.util.KeyboardStateListener
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.util.ThrottledClickListener
import com.solvano.heyfive.util.UIKit
import com.solvano.heyfive.view.ExpressionGroup
import com.solvano.heyfive.view.MaxCharEdit

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ChatActivity : BaseActivity() {
    /**
     * Null until the client opens and getConversation returns. The send helpers check it for null,
     * but queryHistory and sendMessage use !!, so they must not run before loadConversation has
     * set it.
     */
    private var conversation: AVIMConversation? = null
    private lateinit var chatAdapter: ChatAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Set from the intent extra in onCreate, then replaced by the stored copy in onPause and
     * onResume, so handlers read the latest saved stage and similarity.
     */
    lateinit var conversationBean: ConversationBean
    /**
     * Coroutine that ticks the discount countdown. It is cancelled when the offer banner is
     * hidden, when the countdown expires and in onDestroy.
     */
    private var countdownJob: Job? = null

    /**
     * The input box is limited to half of this, 2560 characters, and the limit toast shows that
     * same halved number.
     */
    private val maxTextLength = 5120
    /**
     * Each history query, first load or pull-to-refresh, asks for at most this many messages.
     */
    private val pageSize = 20
    private val allMessages = arrayListOf<AVIMMessage>() // 所有消息⽤于判断消息是否已经存在，去重⽤
    private val displayMessages = arrayListOf<AVIMMessage>() // 每⼀次⽤来显⽰的消息

    private val messageListener = object : ConversationListener {
        // The registry delivers messages from every conversation, not just this one. Each is
        // saved, and the third argument is true when it belongs to a different conversation than
        // the one shown.
        override fun onConversationMessage(message: AVIMMessage, conversation: AVIMConversation) {
            ConversationNotifier.saveConversation(
                message,
                conversation,
                message.conversationId != conversationBean.conversationId
            )
            if (PhoneUtils.isAppInBackground()) {
                ConversationNotifier.showNotification(message)
            }
            // Sound and vibration play when the app is in the background or when the message is
            // for another conversation, so a message arriving in the open chat in the foreground
            // stays silent.
            if (PhoneUtils.isAppInBackground()
                || message.conversationId != conversationBean.conversationId
            ) {
                PhoneUtils.vibrateBriefly()
                PhoneUtils.playPushSound()
            }
            if (message.conversationId == conversationBean.conversationId) {
                addMessage(message)
                // canScrollVertically(1) is false only when the list is already at its bottom
                // edge. Only then does it jump to the new item, so a user reading older messages
                // keeps their place.
                if (!rv_chat.canScrollVertically(1)) {
                    scrollToBottom(false)
                }
            }
        }
    }
    private val mailListener = object : MailListener {
        override fun onMail(bean: MailBean) {
            // Acts only on action 301 naming this conversation while stage is 1. Stage becomes 0,
            // so refreshOfferState then takes its hide branch. Setting suppressAutoScroll makes
            // checkAutoReply stop sending the similarity message.
            if (bean.action == 301 && conversationBean.conversationId == bean.data && conversationBean.stage == 1) {
                conversationBean.stage = 0
                conversationBean.similarity = bean.similarity
                ConversationRepository.updateConversation(conversationBean)
                suppressAutoScroll = true
                refreshOfferState()
            }
        }
    }
    /**
     * Registered in checkNetworkStatus and cleared in onDestroy. A pause shrinks the title and
     * shows the network bar; a resume restores them.
     */
    private val eventHandler = object : AVIMClientEventHandler() {
        override fun onConnectionPaused(client: AVIMClient?) {
            tv_user_name.scaleX = 0.8f
            tv_user_name.scaleY = 0.8f
            ll_network.visibility = View.VISIBLE
        }
        override fun onConnectionResume(client: AVIMClient?) {
            tv_user_name.scaleX = 1f
            tv_user_name.scaleY = 1f
            ll_network.visibility = View.GONE
            // Messages the adapter marked as selected are resent through sendMessage. The
            // sendMessage callback selects messages whose send failed. The set is then cleared and
            // the list redrawn.
            chatAdapter.selectedMessages.forEach { message ->
                sendMessage(message)
            }
            chatAdapter.selectedMessages.clear()
            chatAdapter.notifyDataSetChanged()
        }
        override fun onClientOffline(client: AVIMClient?, code: Int) {}
    }

    /**
     * Created in setupInputViews. onBackPressed and the list's touch listener read isKeyboardShown
     * from it.
     */
    private lateinit var keyboardChangeListener: KeyboardStateListener
    /**
     * Sets the price labels. When the discount row is visible it shows the discount price, with
     * the original price struck through. Otherwise it shows chatPrice, and the original price
     * appears only when it differs; for example, original 10 with chatPrice 10 makes the old price
     * INVISIBLE, which keeps its space in the layout.
     */
    private fun updateOfferPrice() {
        if(ll_offer_time.visibility==View.VISIBLE){
            tv_old_price.visibility = View.VISIBLE
            tv_current_price.text = "开启聊天 " + AppConfig2.discountPrice
            tv_old_price.text = "${AppConfig2.originalPrice}♡"
        }else{
            val orgPrice = AppConfig2.originalPrice
            val currentPrice = AppConfig2.chatPrice
            if(orgPrice!=currentPrice){
                tv_old_price.visibility = View.VISIBLE
                tv_old_price.text = "${orgPrice}♡"
            }else{
                tv_old_price.visibility = View.INVISIBLE
            }
            tv_current_price.text = "开启聊天 " + currentPrice
        }
    }

    private fun refreshOfferState() {
        // The start-chat banner shows only at stage 1 with zero chat quota. Each call hides the
        // discount row; only startOfferCountdown makes it visible again.
        if (conversationBean.stage == 1 && AppConfig2.chatQuota == 0) {
            ll_start_chat.visibility = View.VISIBLE
            ll_offer_time.visibility = View.GONE
            updateOfferPrice()
            ll_start_chat.setOnClickListener {
                // The charged price follows what the user sees: the discount price while the
                // countdown row is visible, chatPrice otherwise. The click stops early when
                // PhoneUtils.checkChatQuota rejects that price.
                val price = if(ll_offer_time.visibility==View.VISIBLE){
                    AppConfig2.discountPrice
                }else{
                    AppConfig2.chatPrice
                }
                if(!PhoneUtils.checkChatQuota(activity,price))return@setOnClickListener
                showLoading(false)
                // The result comes back through mHandler; handleMessage codes 1029 and 1030 both
                // call hideLoading.
                ApiRequests.openOrUnlockChat(activity, conversationBean.userKey, mHandler)
                val jsonData = JsonObject().apply {
                    addProperty("userid", conversationBean.userKey)
                    addProperty("isThanks", 1)
                    if(ll_offer_time.visibility==View.VISIBLE){
                        addProperty("isDiscount", 1)
                    }else{
                        addProperty("isDiscount", 2)
                    }
                    // Reports the price as the label text from index 4 onward, so it depends on
                    // the prefix format set in updateOfferPrice.
                    addProperty("price", tv_current_price.text.subSequence(4,tv_current_price.text.length).toString())
                }
                MarkReporter.instance.report(
                    ActionCodes.chatPageCode,
                    180,
                    jsonData.toString()
                )
            }
        } else {
            // Cancelling stops the countdown coroutine from writing to tv_offer_time after the
            // banner is gone.
            countdownJob?.cancel()
            ll_offer_time.visibility = View.GONE
            ll_start_chat.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Only request 503 with RESULT_OK is handled. Each returned path is sent as its own
            // image message, in list order.
            if (requestCode == 503 && data != null) {
                val photoList = data.getStringArrayListExtra("result_photos")
                if (photoList!=null && photoList.size > 0) {
                    photoList.forEach {
                        sendImage(it)
                    }
                }
            }
        }
    }

    /**
     * Each back press peels one layer: first the keyboard, then the expression panel, and only
     * then the screen itself.
     */
    override fun onBackPressed() {
        if (keyboardChangeListener.isKeyboardShown) {
            PhoneUtils.hideKeyboard(activity)
        } else {
            if (expressionLayout.visibility == View.VISIBLE) {
                hideExpressionPanel()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Without a ConversationBean extra the screen finishes and returns at once, so the
        // lateinit bean is never read uninitialised in the rest of onCreate.
        val tempConversation = intent.getSerializableExtra("intent_conversation_bean")
        if (tempConversation is ConversationBean) {
            conversationBean = tempConversation
        } else {
            finish()
            return
        }
        // Order matters. bindViews creates the layout manager and adapter that the input setup,
        // history loading and listeners all use. refreshOfferState runs before the fetched stage
        // arrives, and loadConversation calls it again if the stage changes.
        bindViews()
        setupInputViews()
        loadConversation()
        checkNetworkStatus()
        refreshOfferState()
        MessageHandler.addMailListener(mailListener)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both listeners are removed from the registry so it no longer calls into this screen's
        // views.
        MessageHandler.removeConversationListener(messageListener)
        MessageHandler.removeMailListener(mailListener)
        // setClientEventHandler is a static setter, so passing null removes the handler for the
        // whole client, not just for this screen.
        AVIMClient.setClientEventHandler(null)
        countdownJob?.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Reloads the stored row by id. A missing row, for example after the conversation was
        // removed through handleMessage, closes the screen.
        val tempConversation =
            ConversationRepository.findByConversationId(conversationBean.conversationId)
        if (tempConversation != null) {
            // Only a non-empty list updates the row. Last time and last message come from the
            // newest displayed item; text uses its body, an image uses the image label, and other
            // types leave lastMessage unchanged. With an empty list, the draft is not saved
            // either.
            if (displayMessages.size > 0) {
                val message = displayMessages[displayMessages.size - 1]
                tempConversation.lastTime = message.timestamp
                if (message is AVIMTextMessage) {
                    tempConversation.lastMessage = message.text
                } else if (message is AVIMImageMessage) {
                    tempConversation.lastMessage = activity.getString(R.string.string_id_image)
                }
                tempConversation.draft = et_chat.text.toString()
                clearUnreadCount(tempConversation)
                ConversationRepository.saveConversation(tempConversation)
                conversationBean = tempConversation
            }
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen zeroes this conversation's unread count, stores it and adopts
        // the stored bean. A missing row closes the screen.
        val tempConversation = ConversationRepository.findByConversationId(conversationBean.conversationId)
        if (tempConversation != null){
            clearUnreadCount(tempConversation)
            ConversationRepository.saveConversation(tempConversation)
            conversationBean = tempConversation
        }else{
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the white status bar comes back after returning from another
        // screen.
        StatusBarUtil.setStatusBarColor2(
            this,
            ContextCompat.getColor(activity, R.color.white),
            true
        )
    }

    /**
     * Set true only by mailListener and never reset. checkAutoReply reads it to skip the
     * first-message similarity send.
     */
    private var suppressAutoScroll = false
    /**
     * Linear scan of allMessages by messageId. A message with an empty id, such as one built
     * locally and not yet sent, never counts as a duplicate, so every outgoing message gets added.
     */
    private fun containsMessage(message: AVIMMessage): Boolean {
        if (!TextUtils.isEmpty(message.messageId)) {
            allMessages.forEach {
                if (it.messageId == message.messageId) return true
            }
        }
        return false
    }

    /**
     * Runs from sendMessage before each send, after the send helpers have already put the message
     * into allMessages. An outgoing type 3 text returns at once. Otherwise it scans the user's own
     * messages: texts with attrs count by their type, images count as other, and texts with null
     * attrs count as nothing.
     */
    private fun checkAutoReply(message: AVIMMessage) {
        if (message is AVIMTextMessage) {
            if (message.attrs != null && message.attrs["type"] == 3) {
                return
            }
        }
        var sentType2 = false
        var sentType3 = false
        var sentOther = false
        // Example: the first plain text is added with null attrs, so the scan ignores it and the
        // similarity message goes out. Once sendMessage has given that text attrs without a type,
        // the next send sees sentOther. An image sent first counts as other straight away, so it
        // never triggers the similarity message.
        allMessages.forEach { msg ->
            if (msg.from == AppConfig2.userKey) {
                if (msg is AVIMTextMessage) {
                    if (msg.attrs != null) {
                        when (msg.attrs["type"]) {
                            2 -> {
                                sentType2 = true
                            }

                            3 -> {
                                sentType3 = true
                            }

                            else -> {
                                sentOther = true
                            }
                        }
                    }
                } else if (msg is AVIMImageMessage) {
                    sentOther = true
                }
            }
        }

        // The similarity message is sent only when the user has sent nothing counted and
        // mailListener has not set the flag. The server is told about the first message at the
        // same moment.
        if (!suppressAutoScroll && !sentType2 && !sentType3 && !sentOther) {
            sendSimilarityMessage()
            ApiRequests.submitFirstMessageSent(activity, conversationBean.conversationId, mHandler)
        }
    }

    /**
     * At stage 1 with positive quota, every send also asks the server to open or unlock the chat.
     * This repeats on each send while the stored stage stays 1.
     */
    private fun checkOfferAvailable() {
        if (conversationBean.stage == 1 && AppConfig2.chatQuota > 0) {
            ApiRequests.openOrUnlockChat(activity, conversationBean.userKey, mHandler)
        }
    }

    /**
     * beforeLayoutChange and afterLayoutChange bracket the visibility change on chatBubbleLayout,
     * and the icon switches back to the emoji icon.
     */
    private fun hideExpressionPanel() {
        if (expressionLayout.visibility == View.VISIBLE) {
            UIKit.beforeLayoutChange(chatBubbleLayout)
            expressionLayout.visibility = View.GONE
            UIKit.afterLayoutChange(chatBubbleLayout)
            iv_emoji.setImageResource(R.mipmap.chat_add_emoji)
        }
    }

    private fun setupInputViews() {
        keyboardChangeListener = object : KeyboardStateListener(this) {
            // When the keyboard opens, the list scrolls down, the panel takes the keyboard's
            // height and the panel is hidden.
            override fun onKeyboardShown() {
                scrollToBottom(true)
                UIKit.adjustPanelHeight(activity, expressionLayout)
                if (expressionLayout.visibility == View.VISIBLE) {
                    expressionLayout.visibility = View.GONE
                }
                // Three seconds later, if the input is still empty, a type 3 question is
                // requested. handleMessage code 1043 shows a question banner from the reply.
                rv_chat.postDelayed(object : Runnable {
                    override fun run() {
                        if (et_chat.text!!.length == 0) {
                            ApiRequests.fetchQuestion(activity,
                                3,
                                conversationBean.userKey,
                                mHandler
                            )
                        }
                    }
                }, 3000)
                val jsonData = JsonObject().apply {
                    addProperty("conversationId", conversationBean.conversationId)
                    addProperty("userid", conversationBean.userKey)
                }
                MarkReporter.instance.report(
                    ActionCodes.chatPageCode,
                    181,
                    jsonData.toString()
                )
            }

            override fun onKeyboardHidden() {}
        }
        UIKit.registerKeyboardListener(this, keyboardChangeListener)
        // Touching the list dismisses the keyboard and the panel. Returning false leaves the touch
        // to the RecyclerView, so scrolling still works.
        rv_chat.setOnTouchListener { _, _ ->
            if (keyboardChangeListener.isKeyboardShown) {
                PhoneUtils.hideKeyboard(activity)
            }
            if (expressionLayout.visibility == View.VISIBLE) {
                hideExpressionPanel()
            }
            false
        }
        expressionLayout.setOnExpressionClickListener(object :
            ExpressionGroup.OnExpressionClickListener {
            override fun onExpressionClick(itemView: View, emoji: ChatEmojiBean) {
                // Type 1 inserts an emoji image span at the cursor. Type 2 acts as backspace and
                // does nothing when the cursor is at 0.
                when (emoji.type) {
                    1 -> {
                        val content: SpannableString? = EmojiHelper.createIconSpan(
                            activity, emoji.resourceId,
                            emoji.tag
                        )
                        et_chat.text!!.insert(et_chat.selectionStart, content)
                    }

                    2 -> {
                        val selectionStart = et_chat.selectionStart
                        val content = et_chat.text.toString()
                        if (selectionStart > 0) {
                            val searchContent = content.substring(selectionStart - 1)
                            // This matches only when the cursor is at the very end and the last
                            // character is "]". Removal then starts at the last "[" in the text.
                            // Example: "hi[smile]" with the cursor at 9 becomes "hi".
                            if ("]" == searchContent) {
                                val start = content.lastIndexOf("[", selectionStart - 1)
                                if (start >= 0) {
                                    et_chat.text!!.delete(start, selectionStart)
                                    return
                                }
                            }
                            // Otherwise only the single character before the cursor is removed.
                            et_chat.text!!.delete(selectionStart - 1, selectionStart)
                        }
                    }
                }
            }
        })
        // Once a keyboard height has been recorded, the panel uses it, so switching between
        // keyboard and panel keeps the input bar in place.
        if (AppConfig2.keyboardHeight > 0) {
            val expressionLayoutLp: ViewGroup.LayoutParams = expressionLayout.layoutParams
            expressionLayoutLp.height = AppConfig2.keyboardHeight
            expressionLayout.layoutParams = expressionLayoutLp
        }

        // Tapping the input while the keyboard is hidden closes the panel and opens the keyboard
        // inside one layout-change bracket.
        et_chat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!keyboardChangeListener.isKeyboardShown) {
                    UIKit.beforeLayoutChange(chatBubbleLayout)
                    hideExpressionPanel()
                    PhoneUtils.showKeyboard(activity, et_chat)
                    UIKit.afterLayoutChange(chatBubbleLayout)
                }
            }
        })
    }

    private fun loadConversation() {
        // Opens the client for the current user, looks up the conversation, fetches its info and
        // queries the newest history page with no anchor.
        swipeRefreshLayout.isRefreshing = true
        // 与服务器交互，登录对话
        AVIMClient.getInstance(AppConfig2.userKey).open(object : AVIMClientCallback() {
            override fun done(client: AVIMClient, e: AVIMException?) {
                conversation = client.getConversation(conversationBean.conversationId)
                conversation?.fetchInfoInBackground(object : AVIMConversationCallback() {
                    override fun done(e: AVIMException?) {
                        // The server-side stage attribute wins. It is applied, stored and used to
                        // refresh the banner only when it is an Int that differs from the local
                        // stage.
                        val tmp = conversation!!.get("stage")
                        if(tmp is Int&&conversationBean.stage!=tmp){
                            conversationBean.stage = tmp
                            ConversationRepository.updateConversation(conversationBean)
                            refreshOfferState()
                        }
                    }
                })
                queryHistory(object : AVIMMessagesQueryCallback() {
                    override fun done(messages: MutableList<AVIMMessage>?, e: AVIMException?) {
                        swipeRefreshLayout.isRefreshing = false
                        if (e == null && messages != null && !messages.isEmpty()) {
                            prependMessages(messages)
                            // After the first page the list jumps to its last item without
                            // animation.
                            rv_chat.scrollToPosition(displayMessages.size - 1)
                            if (conversationBean.stage == 1 && AppConfig2.chatQuota == 0) {
                                // The page is walked from its last element backwards. The first
                                // type 2 text found starts the countdown from its timestamp, and
                                // only that one is used.
                                for (i in messages.size-1 downTo 0){
                                    val message = messages[i]
                                    if (message is AVIMTextMessage) {
                                        if (message.attrs != null && message.attrs["type"] == 2) {
                                            startOfferCountdown(message.timestamp)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        // The live listener is registered only after history is in place, and
                        // never for a screen already destroyed, so the registry gets no stale
                        // entry.
                        if (!isDestroyed) {
                            MessageHandler.addConversationListener(messageListener)
                        }
                    }
                }, null)
            }
        })
    }

    /**
     * Shows the offline look at once if there is no network. The event handler then covers later
     * pauses and resumes.
     */
    private fun checkNetworkStatus() {
        if (!PhoneUtils.isNetworkAvailable(activity)) {
            tv_user_name.scaleX = 0.8f
            tv_user_name.scaleY = 0.8f
            ll_network.visibility = View.VISIBLE
        }
        AVIMClient.setClientEventHandler(eventHandler)
    }

    private fun bindViews() {
        // Assigning flags replaces any existing paint flags with strike-through plus
        // anti-aliasing, which gives the old price its crossed-out look.
        tv_old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        tv_user_name.text = conversationBean.userName
        tv_user_name.setOnClickListener { ActivityNavigator.openUserProfile(activity, conversationBean.userKey) }
        linearLayoutManager = LinearLayoutManager(activity)
        rv_chat.layoutManager = linearLayoutManager
        chatAdapter = ChatAdapter(this@ChatActivity, displayMessages)
        rv_chat.adapter = chatAdapter
        // The saved draft is restored after 300 ms, with emoji tags turned back into image spans.
        // The cursor goes to the end and the keyboard opens.
        if (!TextUtils.isEmpty(conversationBean.draft)) {
            et_chat.postDelayed({
                et_chat.setText(EmojiHelper.toEmojiSpannable(activity, conversationBean.draft!!))
                et_chat.setSelection(et_chat.text!!.length)
                PhoneUtils.showKeyboard(activity, et_chat)
            }, 300)
        }
        iv_close.setOnClickListener { finish() }
        et_chat.setLimit(maxTextLength / 2, object : MaxCharEdit.OnLimitReachedListener {
            override fun onLimitExceeded() {
                ToastUtil.showToast(
                    activity,
                    String.format(resources.getString(R.string.string_id_chat_max_text), maxTextLength / 2)
                )
            }
        })

        et_chat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The send label turns red when there is any text and grey when the input is empty.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length > 0) {
                    tv_send.setTextColor(ContextCompat.getColor(activity, R.color.h5_red))
                } else {
                    tv_send.setTextColor(ContextCompat.getColor(activity, R.color.h5_black_trans30))
                }
            }
        })

        iv_more.setOnClickListener {
            // Labels and listeners are built in the same order, so each label sits at the same
            // index as its action: profile, report, remove, block.
            val list = ArrayList<String>()
            list.add("查看资料")
            list.add(getString(R.string.string_id_report))
            list.add(getString(R.string.string_id_remove_chat_room))
            list.add(getString(R.string.string_id_block))
            val listeners = ArrayList<View.OnClickListener>()
            listeners.add(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ActivityNavigator.openUserProfile(activity, conversationBean.userKey)
                    PopupHelper.dismiss()
                }
            })
            listeners.add(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ActivityNavigator.openReportList(
                        activity,
                        conversationBean.userKey
                    )
                    PopupHelper.dismiss()
                }
            })
            listeners.add(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    PopupHelper.showConfirm(activity,
                        getString(R.string.string_id_confirm_remove),
                        getString(R.string.string_id_exit_confirm),
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Removal is confirmed first. Reply code 1023 in handleMessage
                                // removes the stored conversation by user key and closes the
                                // screen.
                                ApiRequests.removeChatUser(activity,
                                    conversationBean.userKey,
                                    1,
                                    mHandler
                                )
                            }
                        },
                        iv_more
                    )
                }
            })
            listeners.add(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    PopupHelper.showConfirm(activity,
                        getString(R.string.string_id_are_u_sure_blocked),
                        getString(R.string.string_id_comfirm),
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                ApiRequests.blockUser(activity,
                                    conversationBean.userKey,
                                    1,
                                    mHandler
                                )
                                // Blocking dismisses the popup and shows loading before the server
                                // replies.
                                PopupHelper.dismiss()
                                showLoading(false)
                            }
                        },
                        iv_more
                    )
                }
            })
            PopupHelper.showMessageList(activity, list, listeners, iv_more)
        }

        iv_emoji.setOnClickListener(object : ThrottledClickListener() {
            // The throttled listener ignores rapid repeat taps. Closing the panel reopens the
            // keyboard, and opening it hides the keyboard.
            override fun onThrottledClick(v: View?) {
                if (expressionLayout.visibility == View.VISIBLE) {
                    hideExpressionPanel()
                    PhoneUtils.showKeyboard(activity, et_chat)
                } else {
                    showExpressionPanel()
                }
            }
        })

        iv_photo.setOnClickListener {
            // 选择照片
            PhotoSelectLauncher.startPhotoSelectWithModes(
                this,
                401,
                500,
                9
            )
            val jsonData = JsonObject().apply {
                addProperty("conversationId", conversationBean.conversationId)
                addProperty("userid", conversationBean.userKey)
            }
            MarkReporter.instance.report(
                ActionCodes.chatPageCode,
                182,
                jsonData.toString()
            )
        }

        tv_send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empty input shows a toast instead of sending. sendTextMessage clears the input
                // after sending.
                val content = et_chat.text.toString()
                if (!TextUtils.isEmpty(content)) {
                    sendTextMessage(content)
                    val jsonData = JsonObject().apply {
                        addProperty("conversationId", conversationBean.conversationId)
                        addProperty("userid", conversationBean.userKey)
                    }
                    MarkReporter.instance.report(
                        ActionCodes.chatPageCode,
                        184,
                        jsonData.toString()
                    )
                } else {
                    ToastUtil.showToast(activity, getString(R.string.string_id_send_not_null))
                }
            }
        })

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                // The oldest message seen so far is the anchor, so the query returns the page
                // before it. With nothing loaded yet, the anchor is null and the newest page is
                // fetched.
                val oldestMsg = if (allMessages.size > 0) allMessages[0] else null
                queryHistory(object : AVIMMessagesQueryCallback() {
                    override fun done(messages: MutableList<AVIMMessage>?, e: AVIMException?) {
                        swipeRefreshLayout.isRefreshing = false
                        if (e == null && messages != null && !messages.isEmpty()) {
                            prependMessages(messages)
                            rv_chat.let {
                                // 将历史加载的消息滚动到顶部
                                linearLayoutManager.scrollToPositionWithOffset(
                                    messages.size,
                                    0
                                )
                            }
                        }
                    }
                }, oldestMsg)
            }
        })
    }

    /**
     * A non-null anchor asks for messages before it, by id and timestamp. Both branches need
     * conversation to be set, so this must run only after loadConversation has set it.
     */
    private fun queryHistory(handler: AVIMMessagesQueryCallback, msg: AVIMMessage?) {
        if (msg != null) {
            conversation!!.queryMessages(msg.messageId, msg.timestamp, pageSize, handler)
        } else {
            // 不传msgId和时间戳，默认从最新的消息开始查询
            conversation!!.queryMessages(pageSize, handler)
        }
    }

    private fun startOfferCountdown(time: Long) {
        // 一天到期时间
        val endTime = time + 1000 * 60 * 60 * 24
        if (System.currentTimeMillis() < endTime) {
            // 限时折扣展示
            ll_offer_time.visibility = View.VISIBLE
            tv_old_price.visibility = View.VISIBLE

            // 进入倒计时
            countdownJob = GlobalScope.launch {
                while (isActive) {
                    launch(Dispatchers.Main) {
                        val timeInterval = endTime - System.currentTimeMillis()
                        if (timeInterval > 0) {
                            tv_offer_time.text = "限时折扣 " + PhoneUtils.formatClock((timeInterval / 1000).toInt())
                        } else {
                            // When time runs out, calling again takes the expired branch, which
                            // cancels this job, hides the row and switches the price back to
                            // chatPrice.
                            startOfferCountdown(time)
                        }
                    }
                    delay(1000)
                }
            }
        } else {
            // 倒计时结束
            countdownJob?.cancel()
            ll_offer_time.visibility = View.GONE
        }
        // Runs after either branch so the price labels match whether the discount row is shown.
        updateOfferPrice()
    }

    private fun showExpressionPanel() {
        // Acts only when the panel is GONE. The list is scrolled, the panel shown and the keyboard
        // hidden inside one layout bracket, and the event is reported.
        if (expressionLayout.visibility == View.GONE) {
            scrollToBottom(true)
            UIKit.beforeLayoutChange(chatBubbleLayout)
            expressionLayout.visibility = View.VISIBLE
            PhoneUtils.hideKeyboard(this)
            UIKit.afterLayoutChange(chatBubbleLayout)
            iv_emoji.setImageResource(R.mipmap.chat_input_icon)
            val jsonData = JsonObject().apply {
                addProperty("conversationId", conversationBean.conversationId)
                addProperty("userid", conversationBean.userKey)
            }
            MarkReporter.instance.report(
                ActionCodes.chatPageCode,
                183,
                jsonData.toString()
            )
        }
    }

    /**
     * Builds a type 3 text carrying the similarity with the user's age and constellation. Because
     * it is type 3, addMessage keeps it out of the displayed list, checkAutoReply returns early
     * and buildMessageOption sends no push. An empty similarity sends nothing.
     */
    private fun sendSimilarityMessage() {
        if (conversation != null) {
            if (!TextUtils.isEmpty(conversationBean.similarity)) {
                val msg = AVIMTextMessage()
                msg.text = conversationBean.similarity
                msg.attrs = HashMap()
                msg.attrs["type"] = 3
                msg.attrs["age"] = AppConfig2.age
                msg.attrs["constellation"] = AppConfig2.constellation
                msg.attrs["msgContent"] = conversationBean.similarity
                msg.from = AppConfig2.userKey
                addMessage(msg)
                scrollToBottom(false)
                sendMessage(msg)
            }
        }
    }

    /**
     * An empty list scrolls to position 0. The smooth path waits 300 ms and is used by the
     * keyboard and panel handlers; send paths scroll at once.
     */
    private fun scrollToBottom(smooth: Boolean) {
        var position = 0
        if (displayMessages.size > 0) {
            position = displayMessages.size - 1
        }
        if (smooth) {
            rv_chat.postDelayed({
                linearLayoutManager.scrollToPositionWithOffset(position, 0)
            }, 300)
        } else {
            linearLayoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * A type 3 text gets no options, so no push is sent. A type attribute that is not an Int
     * leaves the payload's customTextType at 0.
     */
    private fun buildMessageOption(message: AVIMMessage): AVIMMessageOption? {
        var type = 0
        if (message is AVIMTextMessage) {
            if (message.attrs != null) {
                if(message.attrs["type"] is Int){
                    type = message.attrs["type"] as Int
                    if (type == 3) {
                        return null
                    }
                }
            }
        }
        // The push data carries a badge increment, a sound, the profile, and a payload with the
        // sender's details, the conversation id, stage and similarity, serialised to JSON.
        val option = AVIMMessageOption()
        val pullData = PullData()
        pullData.badge = "Increment"
        pullData.sound = "1.wav"
        pullData.set_profile("prod")
        val payload = PullData.Payload()
        payload.type = 1
        payload.avatar = AppConfig2.avatarUrl
        payload.convID = conversationBean.conversationId
        payload.targetUserKey = AppConfig2.userKey
        payload.targetUserName = AppConfig2.nickname
        payload.stage = conversationBean.stage
        payload.similarity = conversationBean.similarity
        payload.customTextType = type
        pullData.payload = payload
        if (message is AVIMTextMessage) {
            // Long texts are cut in the alert: a 45-character text becomes nickname, ": ", its
            // first 30 characters and "...". Image messages use the image label.
            if (message.text.length > 30) {
                pullData.alert = AppConfig2.nickname + ": " + message.text.substring(0, 30) + "..."
            } else {
                pullData.alert = AppConfig2.nickname + ": " + message.text
            }
        } else if (message is AVIMImageMessage) {
            pullData.alert = AppConfig2.nickname + ": " + getString(R.string.string_id_image)
        }
        option.pushData = JsonUtils.toJson2(pullData)
        return option
    }

    private fun sendTextMessage(content: String) {
        // When the conversation is not yet loaded nothing happens and the text stays in the input.
        if (conversation != null) {
            val msg = AVIMTextMessage()
            msg.from = AppConfig2.userKey
            msg.text = content
            addMessage(msg)
            sendMessage(msg)
            scrollToBottom(false)
            et_chat.setText("")
        }
    }

    // 是否展示消息
    private fun addMessage(msg: AVIMMessage) {
        // Duplicates and types other than text and image are dropped. The user's own type 2 and 3
        // texts go into allMessages only; every other text or image is also appended for display,
        // with a one-item insert notice.
        if (!containsMessage(msg)) {
            if (msg is AVIMTextMessage || msg is AVIMImageMessage) {
                if (msg.from == AppConfig2.userKey) {
                    if (msg is AVIMTextMessage && msg.attrs != null) {
                        if (msg.attrs["type"] == 2 || msg.attrs["type"] == 3) {

                        } else {
                            val oldIndex = displayMessages.size
                            displayMessages.add(msg)
                            chatAdapter.notifyItemRangeInserted(oldIndex, 1)
                        }
                    } else {
                        val oldIndex = displayMessages.size
                        displayMessages.add(msg)
                        chatAdapter.notifyItemRangeInserted(oldIndex, 1)
                    }
                } else {
                    val oldIndex = displayMessages.size
                    displayMessages.add(msg)
                    chatAdapter.notifyItemRangeInserted(oldIndex, 1)
                }
                allMessages.add(msg)
            }
        }
    }

    private fun prependMessages(messages: List<AVIMMessage>) {
        // 注意，这里还没有去重逻辑
        for (i in messages.size - 1 downTo 0) {
            val msg = messages[i]
            if (msg is AVIMTextMessage || msg is AVIMImageMessage) {
                if (msg.from == AppConfig2.userKey) {
                    if (msg is AVIMTextMessage && msg.attrs != null) {
                        if (msg.attrs["type"] == 2 || msg.attrs["type"] == 3) {

                        } else {
                            displayMessages.add(0, msg)
                        }
                    } else {
                        displayMessages.add(0, msg)
                    }
                } else {
                    displayMessages.add(0, msg)
                }
                allMessages.add(0, msg)
            }
        }
        // A full refresh is used because every existing position has shifted.
        chatAdapter.notifyDataSetChanged()
    }

    /**
     * Handles new sends and reconnect resends. Offer and auto-reply checks run before the name and
     * avatar attrs are added, and checkAutoReply depends on that order, as traced there.
     */
    fun sendMessage(message: AVIMMessage) {
        checkOfferAvailable()
        checkAutoReply(message)
        if (message is AVIMTextMessage) {
            if (message.attrs == null) message.attrs = HashMap()
            message.attrs["userName"] = AppConfig2.nickname
            message.attrs["avatarUrl"] = AppConfig2.avatarUrl
        }else if (message is AVIMImageMessage) {
            if (message.attrs == null) message.attrs = HashMap()
            message.attrs["userName"] = AppConfig2.nickname
            message.attrs["avatarUrl"] = AppConfig2.avatarUrl
        }

        // The adapter marks the message pending until the callback. A failed send is selected, and
        // onConnectionResume resends it. Each outcome is reported with state, network and error
        // code.
        chatAdapter.addPendingMessage(message)
        conversation!!.sendMessage(
            message,
            buildMessageOption(message),
            object : AVIMConversationCallback() {
                override fun done(e: AVIMException?) {
                    chatAdapter.removePendingMessage(message)
                    val jsonData = JsonObject()
                    if (e != null) {
                        jsonData.addProperty("state", false)
                        jsonData.addProperty("network", PhoneUtils.isNetworkAvailable(activity))
                        jsonData.addProperty("code", e.code)
                        chatAdapter.selectMessage(message)
                    } else {
                        jsonData.addProperty("state", true)
                    }
                    MarkReporter.instance.report(
                        ActionCodes.chatPageCode,
                        131,
                        jsonData.toString()
                    )
                }
            })
    }

    /**
     * The answer attrs have no type key, so the message is displayed and later counts as other in
     * checkAutoReply. The answer is reported as event 42.
     */
    fun sendAnswerMessage(content: String, answerId: Int,answerIndex:Int){
        if (conversation != null) {
            val msg = AVIMTextMessage()
            msg.text = content
            msg.attrs = HashMap()
            msg.attrs["answerQuestionId"] = answerId
            msg.attrs["answerQuestionIndex"] = answerIndex
            msg.from = AppConfig2.userKey
            addMessage(msg)
            sendMessage(msg)
            scrollToBottom(false)
            val jsonData = JsonObject().apply {
                addProperty("userid", conversationBean.userKey)
                addProperty("answer", content)
                addProperty("conversationId", conversationBean.conversationId)
            }
            MarkReporter.instance.report(
                ActionCodes.chatPageCode,
                42,
                jsonData.toString()
            )
        }
    }

    /**
     * Builds a type 1 question message from the page's key, type, name and path fields. It is
     * shown in the list because only types 2 and 3 are hidden.
     */
    private fun sendQuestionMessage(question: CacheRequest3.Options.Page) {
        if (conversation != null) {
            val msg = AVIMTextMessage()
            msg.text = question.key
            msg.attrs = HashMap()
            msg.attrs["type"] = 1
            msg.attrs["questionID"] = question.type
            msg.attrs["questionTitle"] = question.key
            msg.attrs["answerOne"] = question.name
            msg.attrs["answerTwo"] = question.path
            msg.from = AppConfig2.userKey
            addMessage(msg)
            scrollToBottom(false)
            sendMessage(msg)
            val jsonData = JsonObject().apply {
                addProperty("userid", conversationBean.userKey)
                addProperty("question", question.key)
                addProperty("conversationId", conversationBean.conversationId)
            }
            MarkReporter.instance.report(
                ActionCodes.chatPageCode,
                41,
                jsonData.toString()
            )
        }
    }

    /**
     * Sends a single image from one file path, shown in the list at once.
     */
    private fun sendImage(filePathList: String) {
        if (conversation != null) {
            val msg = AVIMImageMessage(filePathList)
            msg.from = AppConfig2.userKey
            addMessage(msg)
            sendMessage(msg)
            scrollToBottom(false)
        }
    }

    private fun clearUnreadCount(conversationBean: ConversationBean) {
        // 总的未读消息数目减去当前会话的未读消息数目
        val total = AppConfig2.unreadTotal - conversationBean.unreadSum
        AppConfig2.unreadTotal = if (total < 0) 0 else total
        conversationBean.unreadSum = 0
    }

    override fun handleMessage(msg: Message) {
        // Reacts to server replies posted to mHandler by code. Codes 1023 and 1033 both remove the
        // stored conversation and finish the screen, the first by user key and the second by bean.
        // Codes 1024, 1044 and 1046 show msg.obj as a toast, while 1034 does so only when it is a
        // String.
        when(msg.what){
            1023 -> {
                val userid = conversationBean.userKey
                ConversationRepository.removeConversationByUserKey(userid)
                hideLoading()
                finish()
            }
            1024 -> {
                ToastUtil.showToast(activity, msg.obj.toString())
                hideLoading()
            }
            1029 -> {
                // Code 1029 applies the returned stage and similarity, stores them and refreshes
                // the banner; loading is hidden whatever the payload.
                if (msg.obj is PageSummary.Indexed) {
                    val info = msg.obj as PageSummary.Indexed
                    conversationBean.stage = info.value.stage
                    conversationBean.similarity = info.value.similarity
                    ConversationRepository.updateConversation(conversationBean)
                    refreshOfferState()
                }
                hideLoading()
            }
            1030 -> {
                hideLoading()
            }
            1033 -> {
                ConversationRepository.removeConversation(conversationBean)
                finish()
            }
            1034 -> {
                if (msg.obj is String) {
                    ToastUtil.showToast(activity, msg.obj.toString())
                }
            }
            1043 -> {
                if(msg.obj is CacheRequest3.Options){
                    val bean = msg.obj as CacheRequest3.Options
                    // The question banner sends the question when tapped and hides itself either
                    // on tap or after 5 seconds. Its display is reported as event 40.
                    rl_questing.visibility = View.VISIBLE
                    rl_questing.setOnClickListener {
                        rl_questing.visibility = View.GONE
                        val item = bean.item
                        sendQuestionMessage(item)
                    }
                    rl_questing.postDelayed(object :Runnable{
                        override fun run() {
                            rl_questing.visibility = View.GONE
                        }
                    },5000)
                    val jsonData = JsonObject().apply {
                        addProperty("userid", conversationBean.userKey)
                        addProperty("question", bean.item.key)
                        addProperty("conversationId", conversationBean.conversationId)
                    }
                    MarkReporter.instance.report(
                        ActionCodes.chatPageCode,
                        40,
                        jsonData.toString()
                    )
                }
            }
            1044 -> {
                ToastUtil.showToast(activity, msg.obj.toString())
            }
            1046 -> {
                ToastUtil.showToast(activity, msg.obj.toString())
            }

            else -> {
            }
        }
    }
}
