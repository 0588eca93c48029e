/*
 * Turns pass-through push messages from the Getui SDK into local notifications.
 * onReceiveMessageData decodes the byte payload as a JSON GetuiPayload, keeps only type 2, and
 * picks a branch by action before calling showNotification. showNotification makes sure the
 * channel exists and posts a notification whose tap sends a broadcast to GetuiNotiReceiver. For
 * actions other than 5 and 7, the id is also stored in AppConfig2.latestNotiId and an ApiConstants
 * event goes to the default EventBus, and action 105 additionally calls PhoneUtils.refreshBalance.
 * The remaining SDK callbacks are empty.
 */
package com.solvano.heyfive.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.CharmActivity
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.constants.ApiConstants
import com.solvano.heyfive.model.GetuiPayload
import com.solvano.heyfive.receiver.GetuiNotiReceiver
import com.solvano.heyfive.util.PhoneUtils

import org.greenrobot.eventbus.EventBus

class GetuiIntentService : GTIntentService() {

    /**
     * Channel id, name and description all reuse AppConfig.notificationChannelName, so one channel
     * serves every notification posted here.
     */
    private fun showNotification(context: Context, getuiPayload: GetuiPayload) {
        val CHANNEL_ID = AppConfig.notificationChannelName
        val name: CharSequence = AppConfig.notificationChannelName
        val description = AppConfig.notificationChannelName
        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationManager = NotificationManagerCompat.from(context)
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so repeating this for each message keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = context.getSystemService(
                NotificationManager::class.java
            )
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            notificationChannel?.createNotificationChannel(channel)
        }
        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
        notificationBuilder.setSmallIcon(R.mipmap.small_push)
        // An empty or null title is left unset rather than shown as a blank title.
        if (!TextUtils.isEmpty(getuiPayload.messageTitle)) {
            notificationBuilder.setContentTitle(getuiPayload.messageTitle)
        }
        notificationBuilder.setContentText(getuiPayload.messageContent)
        notificationBuilder.setChannelId(CHANNEL_ID)
        notificationBuilder.setLargeIcon(
            BitmapFactory.decodeResource(
                context.resources, R.mipmap.ic_launcher
            )
        )
        notificationBuilder.priority = Notification.PRIORITY_HIGH
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND)
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
        notificationBuilder.setWhen(System.currentTimeMillis())
        notificationBuilder.setTicker(getuiPayload.messageContent)
        notificationBuilder.setAutoCancel(true)
        // Tapping the notification does not open an activity directly; it broadcasts to
        // GetuiNotiReceiver with the payload's action and notification id as extras.
        val notificiationReceiverIntent = Intent(context, GetuiNotiReceiver::class.java)
        notificiationReceiverIntent.putExtra(IntentKeys.jumpActionKey, getuiPayload.action)
        notificiationReceiverIntent.putExtra(IntentKeys.notificationIdKey, getuiPayload.notificatioId)
        val notification_id = getuiPayload.notificatioId
        // notificatioId serves as both the PendingIntent request code and the notification id.
        // With FLAG_UPDATE_CURRENT, pushes with ids 11 and 12 keep separate intents and extras,
        // while a second push with id 11 replaces both the earlier notification and its extras.
        val pendingIntent = PendingIntent.getBroadcast(context, notification_id, notificiationReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.setContentIntent(pendingIntent)
        LogUtils.d("GTIntentService" + "notification_id: $notification_id")
        notificationManager.notify(notification_id, notificationBuilder.build())
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        msg.payload?.let {
            // String(it) decodes the payload bytes with the platform default charset, which is
            // UTF-8 on Android.
            val msgString = String(it)
            // Any Exception or Error thrown while parsing or posting is caught and discarded, so a
            // malformed payload ends the callback without a notification.
            try {
                val getuiPayload = Gson().fromJson(msgString, GetuiPayload::class.java)
                // Gson yields null for an empty payload string, which ends handling here.
                getuiPayload ?: return
                // Payloads of any other type are dropped without a notification.
                if (getuiPayload.type == 2) {
                    if (getuiPayload.action == 5) {
                        // Action 5 is suppressed while CharmActivity is on top of the app's
                        // activity stack. An empty stack gives null, which is not a CharmActivity,
                        // so the notification is shown.
                        val topActivity = MyApplication.getActivityStack().lastOrNull()
                        if (topActivity is CharmActivity) {
                            return
                        }
                        showNotification(context, getuiPayload)
                    } else if (getuiPayload.action == 7) {
                        showNotification(context, getuiPayload)
                    } else {
                        // Only this branch records the id in AppConfig2.latestNotiId and posts the
                        // EventBus event; actions 5 and 7 just show the notification.
                        AppConfig2.latestNotiId = getuiPayload.notificatioId
                        showNotification(context, getuiPayload)
                        if (getuiPayload.action == 105) {
                            PhoneUtils.refreshBalance()
                        }
                        EventBus.getDefault().post(ApiConstants())
                    }
                }
            } catch (e: Exception) {
            } catch (e: Error) {
            }

        }
    }

    /**
     * This callback and the ones after it have empty bodies and ignore their arguments.
     */
    override fun onReceiveOnlineState(context: Context, online: Boolean) {

    }

    override fun onReceiveServicePid(context: Context, pid: Int) {

    }

    override fun onReceiveClientId(context: Context, clientid: String) {
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {

    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {

    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {

    }
}
