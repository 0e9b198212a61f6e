/*
 * Handles Firebase Cloud Messaging events for the app. Every incoming message enqueues a one-time
 * MyWorker run. A message that also carries a notification payload is shown as a system
 * notification and rebroadcast inside the app, with the app name as the intent action. A refreshed
 * registration token is sent on through UserDeviceApi.
 */
package com.zalberio.aflibrary.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalberio.afcommonlibrary.BaseApplication
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.ui.http.UserDeviceApi

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Work is enqueued for every message, data-only or not, before the notification check; display
     * and rebroadcast happen only when a notification payload exists.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(
            "MyFirebaseMsgService",
            "From: " + remoteMessage.from
        )

        val data = remoteMessage.data
        data.isNotEmpty()
        Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.data)

        enqueueWorker()

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + it.body)
        }

        if (remoteMessage.notification != null) {
            Log.d(
                "MyFirebaseMsgService",
                "Message Notification Body: " + remoteMessage.notification?.body
            )
            val notification = remoteMessage.notification!!
            showNotification(notification.title, notification.body)

            broadcastRemoteMessage(remoteMessage)
        }
    }

    private fun enqueueWorker() {
        val workRequest = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
        // The context-free getInstance relies on WorkManager already being initialized for the
        // application.
        WorkManager.getInstance().beginWith(workRequest).enqueue()
    }

    private fun showNotification(title: String?, message: String?) {
        // Tapping opens the application's home activity; CLEAR_TOP clears the activities above an
        // existing instance instead of stacking a new one.
        val intent = Intent(this, BaseApplication.getInstance().homeActivityClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With FLAG_ONE_SHOT the pending intent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        // The same id feeds the builder and the channel created below, so the notification lands
        // in that channel.
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(
                    R.drawable.notification_icon
                )
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run for each message.
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override  fun onNewToken(token: String) {
        Log.d("MyFirebaseMsgService", "Refreshed token received")

        // Send the new FCM registration token to the app server.
        sendRegistrationTokenToServer(token)
    }


    /**
     * Runs on each token refresh and sends the token exactly as received.
     */
    private fun sendRegistrationTokenToServer(token: String) {
        UserDeviceApi(this).registerFcmToken(token, null)

        Log.d("MyFirebaseMsgService", "sendRegistrationTokenToServer()")
    }

    /**
     * Only called after the notification payload was checked non-null, which the !! calls rely on;
     * setPackage limits delivery to receivers in this app's package.
     */
    private fun broadcastRemoteMessage(remoteMessage: RemoteMessage) {
        val intent = Intent()

        intent.putExtra("from", remoteMessage.from)
        intent.putExtra("title", remoteMessage.notification!!.title)
        intent.putExtra("body", remoteMessage.notification!!.body)
        intent.action = BaseApplication.getInstance().appName
        intent.setPackage(packageName)

        sendBroadcast(intent)
    }

    companion object
}
