/*
 * Feeds user Items to a MeetUserLayout card stack through the OnLoadUserListener callbacks.
 * bindUserLoader attaches the listener and, for an empty stack, triggers onNeedMoreUsers, which
 * passes handler to the fetch. The reply is read in onMessageReceived, which hands the layout a
 * copy of the batch and keeps the remainder in users for getNextUser.
 */
package com.solvano.heyfive.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.net.common.Item
import app.net.message.PagedEnvelope
import com.solvano.heyfive.R
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.view.MeetUserLayout

/**
 * The meet page of the right pager: a stack of user cards (MeetUserLayout). Users come in batches
 * (10031, 1099); the layout asks for the next one after each swipe and for a new batch when the
 * server says the pool is used up. An empty batch ends the stack with the meet-more card.
 */
class MeetFragment : BaseFragment(), MeetUserLayout.OnLoadUserListener {

    /**
     * Queue of users not yet dealt, and getNextUser takes from its front.
     */
    private val users = ArrayList<Item>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(fragmentContext, R.layout.fragment_meet_layout, null)
    }

    /**
     * Null while the fragment has no root view.
     */
    private fun meetUserLayout() = rootView?.findViewById<MeetUserLayout>(R.id.meetUserLayout)

    /** Hooks this page to the card stack and loads the first batch when the stack is empty. */
    fun bindUserLoader() {
        val layout = meetUserLayout() ?: return
        layout.mOnLoadUserListener = this
        if (layout.childCount == 0) {
            onNeedMoreUsers()
        }
    }

    override fun onNeedMoreUsers() {
        // Always asks with value 1. Only a 1099 reply is acted on below, so a 1100 failure leaves
        // the stack as it was.
        ApiRequests.fetchMeetUsers(fragmentContext, 1, handler)
    }

    /**
     * An empty queue returns null instead of throwing.
     */
    override fun getNextUser(): Item? = if (users.isEmpty()) null else users.removeAt(0)

    override fun onUserCardCreated(meetMore: View) {
        meetMore.findViewById<View>(R.id.bt_check_recommend).run {
            visibility = View.VISIBLE
            // The meet-more card's button moves RecommendFragment's pager to page 1 with smooth
            // scrolling.
            setOnClickListener { RecommendFragment.pager?.setCurrentItem(1, true) }
        }
    }

    override fun onMessageReceived(msg: Message) {
        if (msg.what == 1099) {
            // A null obj or null items counts as an empty batch, which queues only the
            // meet_more_key placeholder.
            val items = (msg.obj as PagedEnvelope.PagedItems?)?.items ?: emptyArray()
            users.addAll(items)
            if (items.isEmpty()) {
                users.add(Item().apply { userKey = "meet_more_key" })
            }
            // A batch is asked for when the stack is empty or its last card is on its way out,
            // so it always deals a new stack.
            val layout = meetUserLayout() ?: return
            layout.loadUsers(ArrayList(users))
            // The layout got the whole list. The first three entries, or fewer, are then dropped,
            // so getNextUser continues from the fourth; a batch of 5 leaves items 4 and 5 queued.
            users.subList(0, Math.min(3, users.size)).clear()
        }
    }
}
