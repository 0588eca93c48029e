/*
 * Shapes one chat bubble from its neighbours in the list. bind first runs updatePadding, which
 * asks chatAdapter for the view types and timestamp flags of the items above and below. From these
 * it sets topConnected and bottomConnected and the item's top and bottom padding. bind then reads
 * those flags to pick the four corner radii and the background colour, and hands them to the
 * ShapeCallback. The flags must be refreshed before the radii are chosen, so updatePadding has to
 * stay first.
 */
package com.solvano.heyfive.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.solvano.heyfive.R
import com.solvano.heyfive.view.ChatBubbleImageView
import com.solvano.heyfive.view.ChatBubbleQuestionLayout
import com.solvano.heyfive.view.ChatBubbleSimilarLayout
import com.solvano.heyfive.view.ChatBubbleTextView
import com.solvano.heyfive.view.ChatBubbleThankLayout
import com.solvano.heyfive.view.ShapeCallback

class ChatViewHolder(mContext: Context, mChatAdapter: ChatAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val context: Context = mContext
    private val chatAdapter: ChatAdapter = mChatAdapter

    val textBubble: ChatBubbleTextView = itemView.findViewById(R.id.chatBubbleTextView)
    val imageBubble: ChatBubbleImageView = itemView.findViewById(R.id.chatBubbleImageView)
    val questionLayout: ChatBubbleQuestionLayout = itemView.findViewById(R.id.chatBubbleQuestionLayout)
    val thankLayout: ChatBubbleThankLayout = itemView.findViewById(R.id.chatBubbleThankLayout)
    val similarLayout: ChatBubbleSimilarLayout = itemView.findViewById(R.id.chatBubbleSimilarLayout)
    val sendingProgress: ProgressBar = itemView.findViewById(R.id.pb_sending)
    val sendFailIcon: ImageView = itemView.findViewById(R.id.iv_send_fail)
    val systemMsgText: TextView = itemView.findViewById(R.id.tv_system_msg)
    val avatarImage: ImageView = itemView.findViewById(R.id.iv_avatar)

    /**
     * The small radius rounds corners that face a connected neighbour and also serves as the top
     * gap between connected bubbles. The large radius rounds every free corner.
     */
    private val bubbleRadiusSmall = itemView.context.resources.getDimension(R.dimen.dp3)
    private val bubbleRadiusLarge = itemView.context.resources.getDimension(R.dimen.dp22)
    private var topConnected = false
    /**
     * Rewritten on every bind, so it only describes the position this holder was last bound to.
     */
    var bottomConnected = false
        private set

    /**
     * All four corners start large. Only the side matching the item type can shrink, at the ends
     * that touch a connected neighbour.
     */
    fun bind(chatItemRound: ShapeCallback, pos: Int) {
        updatePadding(pos)

        var topLeft = bubbleRadiusLarge
        var topRight = bubbleRadiusLarge
        var bottomRight = bubbleRadiusLarge
        var bottomLeft = bubbleRadiusLarge

        // Type 1 rounds its left edge and uses chat_left_item_bg, while type 2 mirrors this on the
        // right edge with chat_right_item_bg. Any other type keeps four large corners and sets no
        // colour.
        val itemType = chatAdapter.getItemViewType(pos)
        when (itemType) {
            1 -> {
                chatItemRound.setBgColor(ContextCompat.getColor(context, R.color.chat_left_item_bg))
                topLeft = if (topConnected) {
                    bubbleRadiusSmall
                } else {
                    bubbleRadiusLarge
                }
                topRight = bubbleRadiusLarge
                bottomRight = bubbleRadiusLarge
                bottomLeft = if (bottomConnected) {
                    bubbleRadiusSmall
                } else {
                    bubbleRadiusLarge
                }
            }

            2 -> {
                chatItemRound.setBgColor(ContextCompat.getColor(context, R.color.chat_right_item_bg))
                topLeft = bubbleRadiusLarge
                topRight = if (topConnected) {
                    bubbleRadiusSmall
                } else {
                    bubbleRadiusLarge
                }
                bottomRight = if (bottomConnected) {
                    bubbleRadiusSmall
                } else {
                    bubbleRadiusLarge
                }
                bottomLeft = bubbleRadiusLarge
            }
        }
        chatItemRound.setBounds(topLeft, topRight, bottomRight, bottomLeft)
    }

    // Neighbouring messages of the same type without a timestamp between them form one connected group
    private fun updatePadding(pos: Int) {
        // For example, if items 4 and 5 share a type and shouldShowTimestamp(5) is false, item 5
        // gets topConnected and item 4 gets bottomConnected. Their facing corners then use the
        // small radius.
        var shouldShowTimestamp = false
        var sameTypeAbove = false
        // Position 0 has nothing above it, so it is never top-connected.
        if (pos > 0) {
            shouldShowTimestamp = chatAdapter.shouldShowTimestamp(pos)
            sameTypeAbove = chatAdapter.getItemViewType(pos - 1) == chatAdapter.getItemViewType(pos)
        }
        var shouldShowBottomTimestamp = false
        var sameTypeBelow = false
        if (pos + 1 < chatAdapter.getItemCount()) {
            shouldShowBottomTimestamp = chatAdapter.shouldShowTimestamp(pos + 1)
            sameTypeBelow = chatAdapter.getItemViewType(pos + 1) == chatAdapter.getItemViewType(pos)
        }

        topConnected = !shouldShowTimestamp && sameTypeAbove
        bottomConnected = !shouldShowBottomTimestamp && sameTypeBelow

        val topPadding = if (topConnected) {
            bubbleRadiusSmall.toInt()
        } else {
            itemView.context.resources.getDimension(R.dimen.basic_activity_margin3).toInt()
        }
        // Only the last item gets extra bottom space. Every other bubble relies on the top padding
        // of the one below it.
        val bottomPadding = if (pos == chatAdapter.getItemCount() - 1) {
            itemView.context.resources.getDimension(R.dimen.basic_activity_margin3).toInt()
        } else {
            0
        }
        itemView.setPadding(0, topPadding, 0, bottomPadding)
    }
}
