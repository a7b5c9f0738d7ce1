package gameswitch

import android.content.BroadcastReceiver
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appcontext.AppContextHolder
import base.BaseActivity

/**
 * Tells its [Listener]s when the user switches the current game; it listens to the app's game
 * switch broadcast while any listener is added.
 */
object GameSwitchManager {

    /** Hears of game switches. */
    interface Listener {
        fun onGameSwitched()
    }

    private val listeners = LinkedHashSet<Listener>()

    private var receiver: BroadcastReceiver? = null

    fun addListener(listener: Listener) {
        listeners.add(listener)
        if (receiver == null) {
            receiver = BaseActivity.registerGameSwitchReceiver(AppContextHolder.appContext) {
                listeners.toList().forEach { it.onGameSwitched() }
            }
        }
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            receiver?.let { LocalBroadcastManager.getInstance(AppContextHolder.appContext).unregisterReceiver(it) }
            receiver = null
        }
    }
}
