/*
 * Keeps a RecyclerView of ConversationBean rows in step with ConversationRepository and with
 * MessageHandler callbacks. onActivityCreated builds the adapter over the conversations list,
 * registers for both listener kinds and loads once. Every later path (onShown,
 * onConversationUpdated, onConversationMessage) writes to the repository first and then calls
 * refreshConversations, which refills that same list and redraws it. onMessage2 only asks the host
 * activity to recount unread messages, and both registrations are undone in onDestroy.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.avos.avoscloud.im.v2.AVIMConversation
import com.avos.avoscloud.im.v2.AVIMMessage
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.adapter.ConversationAdapter
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.db.ConversationRepository
import com.solvano.heyfive.notification.ConversationNotifier
import com.solvano.heyfive.notification.MessageHandler
import com.solvano.heyfive.util.PhoneUtils

/**
 * The left page: the stored conversations, newest first. While no chat screen is open it is the
 * conversation listener, so it stores incoming messages and notifies when the app is in the
 * background; it reloads the list on every message.
 */
class ConversationFragment : MainBaseFragment(), MessageHandler.ListenerRegistry.ConversationListener,
    MessageHandler.ListenerRegistry.MessageListener {

    /**
     * Shared by reference with the adapter, so it is refilled in place rather than replaced.
     */
    private val conversations = ArrayList<ConversationBean>()
    /**
     * Null until onActivityCreated, and refreshConversations treats null as a cue to do nothing.
     */
    private var adapter: ConversationAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(fragmentContext, R.layout.fragment_conversation_layout, null)
        // Clear of the status bar and title bar above, and of the bar of title_bar_height below.
        view.setPadding(0, StatusBarUtil.getStatusBarHeight(fragmentContext) + resources.getDimension(R.dimen.main_title_bar).toInt(),
                0, resources.getDimension(R.dimen.title_bar_height).toInt())
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = ConversationAdapter(fragmentContext, conversations)
        requireView().findViewById<RecyclerView>(R.id.rv_conversation).run {
            layoutManager = LinearLayoutManager(fragmentContext)
            // The qualified this picks the fragment's adapter, not the RecyclerView property of
            // the same name inside run.
            adapter = this@ConversationFragment.adapter
        }
        // Registered only after the adapter exists, so the very first callback can already redraw
        // the list.
        MessageHandler.addConversationListener(this)
        MessageHandler.addMessageListener(this)
        refreshConversations()
    }

    override fun onDestroy() {
        MessageHandler.removeConversationListener(this)
        MessageHandler.removeMessageListener(this)
        super.onDestroy()
    }

    override fun onShown() {
        refreshConversations()
    }

    /** Reads the list again from the database. */
    fun refreshConversations() {
        // Before onActivityCreated there is no adapter, and the list is left untouched.
        val adapter = adapter ?: return
        // Clear and refill in the order the repository returns, then one full
        // notifyDataSetChanged, so no per-item diffing is done.
        conversations.clear()
        conversations.addAll(ConversationRepository.getAllConversations())
        adapter.notifyDataSetChanged()
    }

    /** Messages that came while the client was away: the last one and the unread count. */
    fun onConversationUpdated(conversation: AVIMConversation) {
        // The bean saved here is given conversation.unreadMessagesCount and written a second time,
        // so the stored unreadSum ends equal to the SDK count; 4 unread on the server gives
        // unreadSum 4.
        val bean = ConversationNotifier.saveConversation(conversation.lastMessage, conversation, false)
        bean.unreadSum = conversation.unreadMessagesCount
        ConversationRepository.updateConversation(bean)
        refreshConversations()
    }

    override fun onConversationMessage(avimMessage: AVIMMessage, conversation: AVIMConversation) {
        // Stored before the refresh below, so the reloaded list already holds this message.
        ConversationNotifier.saveConversation(avimMessage, conversation, true)
        if (PhoneUtils.isAppInBackground()) {
            ConversationNotifier.showNotification(avimMessage)
        }
        refreshConversations()
    }

    /**
     * Requires MainTabActivity as the host, since any other context makes the cast in this method
     * throw.
     */
    override fun onMessage2(avimMessage: AVIMMessage) {
        (fragmentContext as MainTabActivity).updateUnreadCount()
    }
}
