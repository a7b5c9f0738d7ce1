/*
 * Turns each incoming push into a system notification. The extension JSON is parsed into an
 * NgPushExtension, and its push type picks the channel, the request code and the notification
 * slot. Its entry and user id travel on the intent that starts the splash screen when the
 * notification is tapped.
 */
package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.netease.buff.R
import com.netease.buff.entry.SplashActivity
import com.netease.buff.notification.model.NgPushExtension
import ui.dialog.FormEncoder

/**
 * The app's push receiver: shows each push as a notification, one a push type, that opens the page
 * its extension names through the splash (which switches to the pushed account first).
 */
class AppPushReceiver : PushReceiver() {

    override fun deliverMessage(context: Context, msg: PushMessage) {
        // A parse result of any other type leaves extension null. The notification still shows,
        // but with no entry, no user id and the UNKNOWN type.
        val extension = FormEncoder.fromJson(msg.ext, NgPushExtension::class.java) as? NgPushExtension
        val entry = extension?.resolveEntry()
        val type = NgPushExtension.NgPushType.values().firstOrNull { it.value == extension?.type } ?: NgPushExtension.NgPushType.UNKNOWN
        val open = Intent(context, SplashActivity::class.java)
            .setAction(entry?.type)
            .putExtra("IS_FROM_PUSH", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        entry?.let { open.putExtra("ENTRY", FormEncoder.toJson(it)) }
        extension?.userId?.let { open.putExtra("USER_ID", it) }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Re-creating an existing channel id does not add
            // a second channel.
            manager.createNotificationChannel(NotificationChannel(type.channel, type.channel, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, type.channel)
            .setSmallIcon(R.drawable.logo_placeholder)
            .setContentTitle(msg.title)
            .setContentText(msg.content)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, type.id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        // type.id is both the request code and the notification id. So a later push of the same
        // type replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its intent
        // extras.
        manager.notify(type.tag, type.id, notification)
    }
}
