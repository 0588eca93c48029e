/*
 * Handles conversation events from the AVOS Cloud IM SDK; only unread-count updates and info
 * changes do any work. When a conversation gains unread messages and has no member named
 * "HeyFive", a text or image last message is passed to the ConversationFragment of the running
 * main tab activity. A trace of the decisions taken is then reported through MarkReporter. The
 * trace lives in the shared companion field debugLog, which each unread update restarts.
 */
package com.solvano.heyfive.notification

import com.alibaba.fastjson.JSONObject
import com.avos.avoscloud.im.v2.AVIMClient
import com.avos.avoscloud.im.v2.AVIMConversation
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage
import com.solvano.base.util.NoOpHelper
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.fragment.ConversationFragment
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.view.MainTouchLayout

class ConversationEventHandler : AVIMConversationEventHandler(){

    companion object {
        /**
         * Shared by all handler instances and reset to "start " at the top of every unread update.
         */
        var debugLog = ""
    }

    override fun onInfoChanged(client: AVIMClient?, conversation: AVIMConversation?, attr: JSONObject?, operator: String?) {
        if (conversation != null && attr != null) {

            NoOpHelper.noOp("${conversation.conversationId}" + "   " + attr.toString())
        }
    }

    override fun onInvited(client: AVIMClient, conversation: AVIMConversation, invitedBy: String) {

    }
    override fun onUnreadMessagesCountUpdated(client: AVIMClient?, conversation: AVIMConversation?) {

        debugLog = "start "


        // A null conversation or a zero count ends the call with nothing reported.
        if(conversation!=null){

            if(conversation.unreadMessagesCount>0){

                // Appends the count, so three unread messages give "start 3".
                debugLog  += conversation.unreadMessagesCount

                // conversations with the system account are not shown in the list
                for(member in conversation.members){
                    if(member=="HeyFive"){
                        return
                    }
                }

                // Other last-message types skip the fragment update but are still reported below.
                if(conversation.lastMessage is AVIMTextMessage || conversation.lastMessage is AVIMImageMessage){

                    // Markers record how far the trace got. For example, a text message with the
                    // activity present yields "start 3: aaa bbb ".
                    debugLog  += ": aaa "

                    // When this returns null, the fragment is not told, but the report still goes
                    // out.
                    val mainTabActivity = MyApplication.getActivity(MainTabActivity::class.java)

                    if (mainTabActivity != null) {

                        debugLog  += "bbb "

                        // The cast requires the layout's left fragment to be a
                        // ConversationFragment; any other type throws ClassCastException.
                        val leftFragment = mainTabActivity.findViewById<MainTouchLayout>(com.solvano.heyfive.R.id.mainTouchLayout).getLeftFragment()
                        (leftFragment as ConversationFragment).onConversationUpdated(conversation)
                    }
                }

                MarkReporter.getInstance().report(ActionCodes.codeHundred, 999, debugLog)


                NoOpHelper.noOp(debugLog)

            }
        }
    }

    override fun onKicked(client: AVIMClient, conversation: AVIMConversation, kickedBy: String) {

    }

    override fun onMemberJoined(client: AVIMClient, conversation: AVIMConversation, members: List<String>, invitedBy: String) {

    }

    override fun onMemberLeft(client: AVIMClient, conversation: AVIMConversation, members: List<String>, kickedBy: String) {

    }
}
