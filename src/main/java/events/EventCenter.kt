/*
 * Wraps each listener in its own local broadcast receiver for the game-switch action and keeps the
 * pair in a map, so each listener is registered once and can later be removed. Calls to register
 * and unregister pair up, since a listener still in the map is told of every switch.
 */
package events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appcontext.AppContextHolder
import base.BaseActivity

/**
 * Tells registered listeners when the user switched game (the game switcher's local broadcast
 * [BaseActivity.GAME_SWITCH_ACTION]).
 */
object EventCenter {

    /** Told of each game switch while registered. */
    abstract class Listener {
        abstract fun onChanged()
    }

    /**
     * unregister needs the very receiver object that register created, so it is kept per listener.
     */
    private val receivers = mutableMapOf<Listener, BroadcastReceiver>()

    fun register(listener: Listener) {
        // A listener already registered returns here, so one switch never calls it twice.
        if (receivers.containsKey(listener)) {
            return
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                listener.onChanged()
            }
        }
        receivers[listener] = receiver
        LocalBroadcastManager.getInstance(AppContextHolder.get()).registerReceiver(receiver, IntentFilter(BaseActivity.GAME_SWITCH_ACTION))
    }

    fun unregister(listener: Listener) {
        // A listener that was never registered, or was already removed, returns here.
        val receiver = receivers.remove(listener) ?: return
        LocalBroadcastManager.getInstance(AppContextHolder.get()).unregisterReceiver(receiver)
    }
}
