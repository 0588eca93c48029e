/*
 * Receives incoming instant messages and routes them to listeners kept in the companion registry.
 * Each message first marks its conversation read. Messages from the sender "HeyFive" are parsed
 * from JSON into a MailBean and given to every mail listener. All other messages go to the newest
 * conversation listener and to every message listener. Message receipts are ignored.
 */
package com.solvano.heyfive.notification

import com.avos.avoscloud.im.v2.AVIMClient
import com.avos.avoscloud.im.v2.AVIMConversation
import com.avos.avoscloud.im.v2.AVIMMessage
import com.avos.avoscloud.im.v2.AVIMMessageHandler
import com.solvano.heyfive.bean.MailBean
import com.solvano.heyfive.util.JsonUtils

class MessageHandler : AVIMMessageHandler(){

    companion object ListenerRegistry {

        /**
         * Lists keep registration order. Adding the same listener twice delivers to it twice, and
         * remove drops only its first copy.
         */
        private val conversationListeners: ArrayList<ConversationListener> = arrayListOf()
        private val messageListeners: ArrayList<MessageListener> = arrayListOf()
        private val mailListeners: ArrayList<MailListener> = arrayListOf()

        interface ConversationListener {
            fun onConversationMessage(avimMessage:AVIMMessage, conversation: AVIMConversation)
        }

        interface MessageListener {

            fun onMessage2(avimMessage:AVIMMessage)
        }

        interface MailListener {
            fun onMail(bean: MailBean)
        }

        fun addConversationListener(listener: ConversationListener) {
            conversationListeners.add(listener)
        }

        fun removeConversationListener(listener: ConversationListener) {
            conversationListeners.remove(listener)
        }

        fun addMessageListener(listener: MessageListener) {
            messageListeners.add(listener)
        }

        fun removeMessageListener(listener: MessageListener) {
            messageListeners.remove(listener)
        }


        fun addMailListener(listener: MailListener) {
            mailListeners.add(listener)
        }

        fun removeMailListener(listener: MailListener) {
            mailListeners.remove(listener)
        }
    }

    override fun onMessageReceipt(avimMessage: AVIMMessage?, conversation: AVIMConversation?, client: AVIMClient?) {

    }

    override fun onMessage(message: AVIMMessage, conversation: AVIMConversation, client: AVIMClient) {

        // Called for every message, mail included, before any listener runs.
        conversation.read()

        if(message.from=="HeyFive"){
            //mail msgs
            val content = message.content
            val mailBean: MailBean?
            mailBean = JsonUtils.fromJson2(content, MailBean::class.java)
            // A null parse result means no mail listener is called for this message.
            if(mailBean!=null){
                // Adding or removing a listener from inside a callback during this loop throws
                // ConcurrentModificationException.
                for (listener in mailListeners){
                    listener.onMail(mailBean)
                }
            }
        }else{

            // only the most recently registered conversation listener is notified
            if(conversationListeners.size>0)
                // With listeners A and then B registered, only B gets the message; once B is
                // removed, A receives the next one.
                conversationListeners[conversationListeners.size - 1].onConversationMessage(message,conversation)

            for (listener in messageListeners){
                listener.onMessage2(message)
            }
        }
    }

}
