/*
 * Binds each ConversationBean into a conversation row showing avatar, name, preview text, unread
 * badge and last time. createItemViewHolder inflates the row, and bindItemViewHolder fills it from
 * conversationList at the given position. Click listeners open the user profile or the chat
 * through ActivityNavigator. Each click also reports a JSON payload through MarkReporter. Both
 * listeners capture the bean bound at that moment, so a recycled row always acts on its latest
 * bean.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.text.Spannable
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.solvano.base.util.ImageLoader
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.EmojiHelper
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.TimeFormatter

class ConversationAdapter(mContext: Context, mConversationList: ArrayList<ConversationBean>) : BaseAdditionalAdapter(mConversationList) {

    private val context: Context = mContext
    private val conversationList: ArrayList<ConversationBean> = mConversationList

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent drops the root layout params, which is why MyViewHolder
        // sets its own.
        val itemView = View.inflate(parent.context, R.layout.item_conversation_list, null)
        val holder = MyViewHolder(itemView)
        return holder
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val conversationBean = conversationList.get(position)
        val myViewHolder = holder as MyViewHolder

        // Null fields are replaced with empty strings on the bean itself. This changes the shared
        // list item, not just the displayed text.
        if (conversationBean.avatarUrl == null) {
            conversationBean.avatarUrl = ""
        }
        ImageLoader.loadUrl(context, ImageHelper.getThumbUrl(conversationBean.avatarUrl), myViewHolder.getAvatar(), AppConfig.defaultAvatarRes)
        // The avatar click opens the profile and reports the user key, separately from the row
        // click below.
        myViewHolder.getAvatar().setOnClickListener {
            ActivityNavigator.openUserProfile(context, conversationBean.userKey)

            // report the avatar click
            val jsonObject = JsonObject()
            jsonObject.addProperty("userid", conversationBean.userKey)
            MarkReporter.getInstance().report(ActionCodes.codeFourHundred, 90, jsonObject.toString())
        }

        if (conversationBean.userName == null) {
            conversationBean.userName = ""
        }
        myViewHolder.getName().setText(conversationBean.userName)
        // A non-empty draft takes precedence over the last message. The draft label is prepended,
        // and a red span over the label's length colours only the label, not the draft text.
        if (!TextUtils.isEmpty(conversationBean.draft)) {
            val preStr = context.getString(R.string.string_id_chat_draft)
            val str = preStr + conversationBean.draft
            val emojiSpannable = EmojiHelper.toEmojiSpannable(context, str)
            emojiSpannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.h5_red)), 0, preStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            myViewHolder.getLastContent().setText(emojiSpannable, TextView.BufferType.SPANNABLE)
        } else {
            if (conversationBean.lastMessage == null) {
                conversationBean.lastMessage = ""
            }
            val emojiSpannable = EmojiHelper.toEmojiSpannable(context, conversationBean.lastMessage)
            myViewHolder.getLastContent().setText(emojiSpannable, TextView.BufferType.SPANNABLE)
        }

        // A zero or negative count hides the badge with INVISIBLE, so the badge keeps its space in
        // the layout.
        if (conversationBean.unreadSum > 0) {
            myViewHolder.getUnreadSum().setVisibility(View.VISIBLE)
            myViewHolder.getUnreadSum().setText(conversationBean.unreadSum.toString())
        } else {
            myViewHolder.getUnreadSum().setVisibility(View.INVISIBLE)
        }

        // A time of zero or less means no time is known, and GONE removes the field from the
        // layout entirely.
        if (conversationBean.lastTime > 0) {
            myViewHolder.getLastTime().setVisibility(View.VISIBLE)
            myViewHolder.getLastTime().setText(TimeFormatter.formatTimestamp(conversationBean.lastTime))
        } else {
            myViewHolder.getLastTime().setVisibility(View.GONE)
        }

        myViewHolder.itemView.setOnClickListener {
            ActivityNavigator.openChat(context, conversationBean)
            // report the conversation click
            val jsonObject = JsonObject()
            jsonObject.addProperty("userid", conversationBean.userKey)
            jsonObject.addProperty("unreadCount", AppConfig2.unreadTotal)
            jsonObject.addProperty("conversationId", conversationBean.conversationId)
            // Stage 0 is reported as isThanks 2, and every other stage as 1.
            if (conversationBean.stage == 0) {
                jsonObject.addProperty("isThanks", 2)
            } else {
                jsonObject.addProperty("isThanks", 1)
            }
            MarkReporter.getInstance().report(ActionCodes.codeThreeHundred, 39, jsonObject.toString())
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Sets the row to match parent width and wrap its content height, which the
            // null-parent inflation above does not supply.
            itemView.setLayoutParams(ViewGroup.LayoutParams(-1, -2))
        }

        private val avatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        private val name: TextView = itemView.findViewById(R.id.tv_name)
        private val lastContent: TextView = itemView.findViewById(R.id.tv_last_content)
        private val unreadSum: TextView = itemView.findViewById(R.id.tv_unread_sum)
        private val lastTime: TextView = itemView.findViewById(R.id.tv_last_time)

        fun getAvatar(): ImageView {
            return avatar
        }

        fun getLastContent(): TextView {
            return lastContent
        }

        fun getLastTime(): TextView {
            return lastTime
        }

        fun getName(): TextView {
            return name
        }

        fun getUnreadSum(): TextView {
            return unreadSum
        }

    }

}
