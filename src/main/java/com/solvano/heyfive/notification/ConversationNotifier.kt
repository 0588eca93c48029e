package com.solvano.heyfive.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.avos.avoscloud.im.v2.AVIMConversation
import com.avos.avoscloud.im.v2.AVIMException
import com.avos.avoscloud.im.v2.AVIMMessage
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.ConversationBean
import com.solvano.heyfive.bean.PullData
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.db.ConversationRepository
import com.solvano.heyfive.receiver.GetuiNotiReceiver
import com.solvano.heyfive.util.ApiRequests

/**
 * 通知服务 处理消息通知
 */
object  ConversationNotifier {

    /**
     * Records a push-delivered message against its conversation. Payload fields are copied only
     * when no stored conversation has this ID, so an existing conversation keeps its stored name,
     * avatar, stage and similarity.
     */
    fun saveFromPull(pullData:PullData) {
        var conversationBean: ConversationBean? = ConversationRepository.findByConversationId(pullData.payload.convID)
        if (conversationBean == null) {
            conversationBean = ConversationBean()
            conversationBean.conversationId = pullData.payload.convID
            conversationBean.userKey = pullData.payload.targetUserKey
            conversationBean.userName = pullData.payload.targetUserName
            conversationBean.avatarUrl = pullData.payload.avatar
            conversationBean.stage = pullData.payload.stage
            conversationBean.similarity = pullData.payload.similarity
        }
        // Uses the device clock at save time, whereas saveConversation uses the message timestamp.
        conversationBean.lastTime = System.currentTimeMillis()
        conversationBean.lastMessage = pullData.alert
        // Both the per-conversation and the global unread count rise by one on every call, so a
        // push saved twice is counted twice.
        conversationBean.unreadSum += 1
        AppConfig2.unreadTotal = AppConfig2.unreadTotal + 1

        ConversationRepository.updateConversation(conversationBean)
    }

    /**
     * @param message  message
     * @param conversation   conversation
     * @param increaseUnread whether the message is counted as unread
     * @return ConversationBean
     */
    fun saveConversation(message: AVIMMessage, conversation: AVIMConversation, increaseUnread: Boolean): ConversationBean {
        // On first sight of a conversation, the sender's timeline fetch is started with a null
        // handler, and nothing waits for its result.
        var conversationBean: ConversationBean? = ConversationRepository.findByConversationId(message.conversationId)
        if (conversationBean == null) {
            val appContext = MyApplication.mContext!!
            ApiRequests.fetchUserTimeline(appContext,message.from,2,null)

            conversationBean = ConversationBean()
            conversationBean.conversationId = message.conversationId
            conversationBean.userKey = message.from
            // Stage is copied only when stored as an Int; otherwise the bean keeps its default
            // stage.
            if (conversation.get("stage") is Int) {
                conversationBean.stage = conversation.get("stage") as Int
            }
            if(message is AVIMTextMessage){
                // A missing attribute becomes the text "null", because toString on a null value
                // returns "null".
                conversationBean.userName = message.attrs["userName"].toString()
                conversationBean.avatarUrl = message.attrs["avatarUrl"].toString()
            }else if(message is AVIMImageMessage){
                conversationBean.userName = message.attrs["userName"].toString()
                conversationBean.avatarUrl = message.attrs["avatarUrl"].toString()
            }
        }
        // Message types other than text and image leave lastMessage and lastTime unchanged.
        if (message is AVIMTextMessage) {
            conversationBean.lastMessage = message.text
            conversationBean.lastTime = message.timestamp
        } else if (message is AVIMImageMessage) {
            val appContext = MyApplication.mContext!!
            conversationBean.lastMessage = appContext.getString(R.string.string_id_image)
            conversationBean.lastTime = message.timestamp
        }
        // When stage is 1, conversation info is refetched in the background. The callback runs
        // whether or not e is set, and saves the bean again only if stage is then an Int. That can
        // land after the save below, so the stored stage may change later.
        if (conversation.get("stage") == 1) {
            conversation.fetchInfoInBackground(object : AVIMConversationCallback() {
                override fun done(e: AVIMException?) {
                    if (conversation.get("stage") is Int) {
                        conversationBean.stage = conversation.get("stage") as Int
                        ConversationRepository.updateConversation(conversationBean)
                    }
                }
            })
        }
        if (increaseUnread) {
            conversationBean.unreadSum += 1
            AppConfig2.unreadTotal = AppConfig2.unreadTotal + 1
        }
        ConversationRepository.updateConversation(conversationBean)
        return conversationBean
    }


    /**
     * Posts a system notification for an incoming IM message.
     */
    fun showNotification(message: AVIMMessage) {
        val channelId = AppConfig.notificationChannelName
        val channelName = AppConfig.notificationChannelName
        val channelDescription = AppConfig.notificationChannelName
        val appContext = MyApplication.mContext!!
        val notificationManager = NotificationManagerCompat.from(appContext)
        // 在API 26 及以上，通知必须设置所属的频道

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance; only name
            // and description are updated.
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.description = channelDescription
            val notificationMgr = MyApplication.mContext!!.getSystemService(NotificationManager::class.java)
            notificationMgr?.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(MyApplication.mContext!!, channelId)
        // The same id keys both the PendingIntent and the notification. Each new message therefore
        // replaces the previous notification, and FLAG_UPDATE_CURRENT swaps in the newest
        // conversation ID, so tapping opens the latest chat.
        val requestCode = AppConfig.pushTypeMessage
        val intent = Intent(MyApplication.mContext, GetuiNotiReceiver::class.java)
        intent.putExtra(IntentKeys.jumpInfoKey,IntentKeys.chatKey)
        intent.putExtra(IntentKeys.dataKey,message.conversationId)
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast( MyApplication.mContext!!, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Stays empty for message types other than text and image.
        var content = ""
        if (message is AVIMTextMessage) {
            val textMessage = message
            content = textMessage.text
        } else if (message is AVIMImageMessage) {
            content = MyApplication.mContext!!.getString(R.string.string_id_image)
        }

        // The app name stays as title only for other message types. For text and image messages a
        // missing userName shows "null".
        var nickName = MyApplication.mContext!!.getString(R.string.app_name)
        if (message is AVIMTextMessage) {
            nickName = message.attrs["userName"].toString()
        }
        else if (message is AVIMImageMessage) {
            nickName = message.attrs["userName"].toString()
        }
        builder.setContentTitle(nickName)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
                .setLargeIcon(BitmapFactory.decodeResource( MyApplication.mContext!!.resources,R.mipmap.ic_launcher))
               .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.mipmap.small_push)

        notificationManager.notify(requestCode, builder.build())

    }

}
