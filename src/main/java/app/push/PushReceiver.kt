/*
 * Bridges push broadcasts to app code: onReceive hands each Intent to an embedded
 * PushClientReceiver, whose notify callback builds a PushMessage and passes it to the subclass's
 * deliverMessage, the one method subclasses must supply.
 */
package app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.netease.push.utils.NotifyMessage
import com.netease.pushclient.PushClientReceiver

abstract class PushReceiver : BroadcastReceiver() {

    val pushClientReceiver: PushClientReceiver = object : PushClientReceiver(){
        override fun onReceiveNotifyMessage(context: Context, notifyMessage: NotifyMessage) {
            // Messages of this one service type are dropped; for the rest, a null title, body or
            // ext becomes an empty string, so PushMessage always gets non-null text.
            if (notifyMessage.serviceType != "miui") {
                val content = notifyMessage.msg ?: ""
                val title = notifyMessage.title ?: ""
                val ext = notifyMessage.ext ?: ""
                this@PushReceiver.deliverMessage(context, PushMessage(title, content, ext))
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        pushClientReceiver.onReceive(context, intent)
    }

    abstract fun deliverMessage(context: Context, msg: PushMessage)
}
