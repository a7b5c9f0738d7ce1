package eventbus

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appcontext.AppContextHolder
import events.EventType

/** Tells the app's screens of an [EventType], as a local broadcast of its action. */
object EventCenter {

    fun broadcast(type: EventType) {
        LocalBroadcastManager.getInstance(AppContextHolder.get()).sendBroadcast(Intent(type.action))
    }
}
