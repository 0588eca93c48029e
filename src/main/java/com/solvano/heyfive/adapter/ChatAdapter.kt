/*
 * Renders a list of AVIMMessage objects as chat rows, using the left layout for the partner and
 * the right layout when the sender equals AppConfig2.userKey. Each bind first hides every content
 * view; bindMessageContent then reveals the single view matching the message, meaning a text
 * layout chosen by attrs type or an image, and wires its taps, timestamp header and avatar. For
 * the user's own rows, two sets kept here drive extra indicators: pendingMessages shows a sending
 * spinner, and selectedMessages shows the send-fail icon. Each mutator method changes one set and
 * calls notifyItemChanged at the message's index, so that row rebinds with the new state.
 */
package com.solvano.heyfive.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.avos.avoscloud.im.v2.AVIMMessage
import com.avos.avoscloud.im.v2.messages.AVIMFileMessage
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage
import com.google.gson.JsonObject
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.ChatActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.EmojiHelper
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.TimeFormatter
import com.solvano.heyfive.view.ChatBubbleQuestionLayout

// Chat messages adapter
class ChatAdapter(
    mContext: ChatActivity,
    mMessageList: ArrayList<AVIMMessage>
) : RecyclerView.Adapter<ChatViewHolder>() {

    private val activity: ChatActivity = mContext
    private val messageList: ArrayList<AVIMMessage> = mMessageList
    /**
     * Public set of messages whose rows show the send-fail icon. Tapping that icon removes the
     * message from this set and resends it.
     */
    val selectedMessages = arrayListOf<AVIMMessage>()
    /**
     * Messages currently being sent. Membership shows the sending progress on the row.
     */
    private val pendingMessages = arrayListOf<AVIMMessage>()

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val curMsg = messageList[position]

        // Hide all message content views
        holder.textBubble.visibility = View.GONE
        holder.imageBubble.visibility = View.GONE
        holder.questionLayout.visibility = View.GONE
        holder.thankLayout.visibility = View.GONE
        holder.similarLayout.visibility = View.GONE

        // Must run after the resets above, because rows are recycled; otherwise a bubble from an
        // earlier message could stay visible next to the new one.
        bindMessageContent(curMsg, holder, position)

        // The progress and fail indicators exist only on the user's own (right-side) rows.
        if (getItemViewType(position) == 2) {
            if (pendingMessages.contains(curMsg)) {
                holder.sendingProgress.visibility = View.VISIBLE
            } else {
                holder.sendingProgress.visibility = View.GONE
            }

            if (selectedMessages.contains(curMsg)) {
                holder.sendFailIcon.visibility = View.VISIBLE
            } else {
                holder.sendFailIcon.visibility = View.GONE
            }

            // Removing the message from the selection first rebinds the row without the icon; the
            // message is then handed back to the activity to send again.
            holder.sendFailIcon.setOnClickListener {
                removeFromSelection(curMsg)
                activity.sendMessage(curMsg)
            }
        }
    }

    private fun bindMessageContent(curMsg: AVIMMessage, holder: ChatViewHolder, position: Int) {
        // A centred time header appears only above a message that follows a gap, as decided by
        // shouldShowTimestamp.
        if (shouldShowTimestamp(position)) {
            holder.systemMsgText.visibility = View.VISIBLE
            holder.systemMsgText.text = TimeFormatter.formatTimestamp(curMsg.timestamp)
        } else {
            holder.systemMsgText.visibility = View.GONE
        }

        // Text messages carrying attrs are laid out by attrs["type"]: 1 question, 2 thanks, 3
        // similar, anything else plain text. A text message with null attrs is shown as plain
        // text.
        if (curMsg is AVIMTextMessage) {
            // when uses equals against Int constants, so a stored type that is not an Int, such as
            // 1.0 or "1", falls to plain text.
            when (curMsg.attrs?.get("type")) {
                1 -> {
                    holder.bind(holder.questionLayout, position)
                    holder.questionLayout.visibility = View.VISIBLE
                    holder.questionLayout.setData(curMsg.attrs)
                    holder.questionLayout.setOnAnswerClickListener(object : ChatBubbleQuestionLayout.OnAnswerClickListener {
                        override fun onAnswerClick(text: String, questionId: Int, answerId: Int) {
                            // The chosen answer is both sent into the chat and passed to
                            // submitAnswer with the question and answer ids.
                            activity.sendAnswerMessage(text, questionId, answerId)
                            ApiRequests.submitAnswer(activity, 3, questionId, answerId, null)
                        }
                    })
                }

                2 -> {
                    holder.bind(holder.thankLayout, position)
                    holder.thankLayout.visibility = View.VISIBLE
                    holder.thankLayout.setData(curMsg.attrs)
                    holder.thankLayout.setOnClickListener {
                        ActivityNavigator.openUserProfile(activity, curMsg.from)
                    }
                }

                3 -> {
                    holder.bind(holder.similarLayout, position)
                    holder.similarLayout.visibility = View.VISIBLE
                    holder.similarLayout.setData(curMsg.attrs)
                    holder.similarLayout.setOnClickListener {
                        ActivityNavigator.openUserProfile(activity, curMsg.from)
                        // Tapping a "similar" card both opens the sender's profile and reports the
                        // conversation and partner ids taken from the activity's conversationBean.
                        val extras = JsonObject()
                        extras.addProperty("conversationId", activity.conversationBean.conversationId)
                        extras.addProperty("userid", activity.conversationBean.userKey)
                        MarkReporter.instance.report(ActionCodes.codeThreeHundredOne, 185, extras.toString())
                    }
                }

                else -> {
                    // Long-press copies the bubble's displayed text as a plain string. Returning
                    // true consumes the event, so no click follows.
                    holder.textBubble.setOnLongClickListener {
                        PhoneUtils.copyToClipboard(activity, holder.textBubble.text.toString())
                        true
                    }
                    holder.bind(holder.textBubble, position)
                    holder.textBubble.visibility = View.VISIBLE
                    val msg = curMsg.text
                    // EmojiHelper turns the raw text into a spannable with emoji, which is stored
                    // as a SPANNABLE buffer.
                    holder.textBubble.setText(
                        EmojiHelper.toEmojiSpannable(activity, msg),
                        TextView.BufferType.SPANNABLE
                    )
                }
            }
        } else if (curMsg is AVIMImageMessage) {
            holder.bind(holder.imageBubble, position)
            holder.imageBubble.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(curMsg.localFilePath)) {
                val imagePath = "file://" + (curMsg as AVIMFileMessage).localFilePath
                ImageLoader.loadUrlWithPlaceholder(activity, imagePath,
                    holder.imageBubble, AppConfig.defaultRectPictureRes)
            } else if (!TextUtils.isEmpty((curMsg as AVIMFileMessage).fileUrl)) {
                val thumb = ImageLoader.toThumbnailUrl((curMsg as AVIMFileMessage).fileUrl)
                ImageLoader.loadUrlWithPlaceholder(activity, thumb,
                    holder.imageBubble, R.drawable.default_picture)
            }

            // The gallery holds every image message's URL in list order, and the index is the
            // first match for this URL. For example, with image A, a text message and image B,
            // tapping B opens [A, B] at index 1.
            holder.imageBubble.setOnClickListener {
                if (!TextUtils.isEmpty(curMsg.fileUrl)) {
                    val imageUrls = collectImageUrls()
                    if (imageUrls.size > 0) {
                        val index = imageUrls.indexOf(curMsg.fileUrl)
                        ActivityNavigator.openImagePager(activity, imageUrls, index, holder.imageBubble)
                    }
                }
            }
        }

        holder.avatarImage.setOnClickListener {
            ActivityNavigator.openUserProfile(activity, curMsg.from)
        }

        // When bottomConnected is true, the avatar is hidden but still takes up its space and
        // cannot be clicked.
        if (holder.bottomConnected) {
            holder.avatarImage.visibility = View.INVISIBLE
            holder.avatarImage.isClickable = false
        } else {
            holder.avatarImage.visibility = View.VISIBLE
            holder.avatarImage.isClickable = true
            // The partner's avatar comes from the conversation; the user's own avatar comes from
            // AppConfig2.
            when (getItemViewType(position)) {
                1 -> {
                    ImageLoader.loadUrl(activity,
                        ImageHelper.getThumbUrl(activity.conversationBean.avatarUrl),
                        holder.avatarImage, AppConfig.defaultAvatarRes)
                }
                2 -> {
                    ImageLoader.loadUrl(activity,
                        ImageHelper.getThumbUrl(AppConfig2.avatarUrl),
                        holder.avatarImage, AppConfig.defaultAvatarRes)
                }
            }
        }
    }

    /**
     * Images without a fileUrl are skipped, so a message that is still local-only never appears in
     * the gallery.
     */
    private fun collectImageUrls(): ArrayList<String> {
        return messageList.asSequence()
                .filterIsInstance<AVIMImageMessage>()
                .filter { it.fileUrl != null }
                .map { it.fileUrl }
                .toCollection(arrayListOf<String>())
    }

    /**
     * Position 0 never gets a header. Otherwise the gap to the previous message must exceed
     * 180000, which is three minutes in milliseconds: a gap of 3 min 1 s shows a header, while
     * exactly 3 min does not.
     */
    fun shouldShowTimestamp(pos: Int): Boolean {
        if (pos > 0) {
            val curTime = messageList[pos].timestamp
            val lastTime = messageList[pos - 1].timestamp
            return curTime - lastTime > 180000
        }
        return false
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    /**
     * The result, 1 or 2, is used both to pick the layout in onCreateViewHolder and to decide
     * which indicators and avatar a row shows.
     */
    override fun getItemViewType(position: Int): Int {
        val msg = messageList[position]
        return if (msg.from == AppConfig2.userKey) {
            // My message on right
            2
        } else {
            // Partner message on left
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        // Any view type other than 1 gets the right-side layout.
        return when (viewType) {
            1 -> {
                val leftView = LayoutInflater
                    .from(activity)
                    .inflate(R.layout.item_chat_left, parent, false)
                ChatViewHolder(activity, this, leftView)
            }
            else -> {
                val rightView = LayoutInflater
                    .from(activity)
                    .inflate(R.layout.item_chat_right, parent, false)
                ChatViewHolder(activity, this, rightView)
            }
        }
    }

    /**
     * The row is found with indexOf, which returns the first entry equal to the message, so the
     * message must already be in messageList for a row to refresh.
     */
    fun addPendingMessage(msg: AVIMMessage) {
        pendingMessages.add(msg)
        notifyItemChanged(messageList.indexOf(msg))
    }

    fun removePendingMessage(msg: AVIMMessage) {
        pendingMessages.remove(msg)
        notifyItemChanged(messageList.indexOf(msg))
    }

    /**
     * Used only by the retry tap, before the message is resent.
     */
    private fun removeFromSelection(msg: AVIMMessage) {
        selectedMessages.remove(msg)
        notifyItemChanged(messageList.indexOf(msg))
    }

    /**
     * Adding the same message twice stores it twice, and removeFromSelection then removes only one
     * copy.
     */
    fun selectMessage(msg: AVIMMessage) {
        selectedMessages.add(msg)
        notifyItemChanged(messageList.indexOf(msg))
    }
}
