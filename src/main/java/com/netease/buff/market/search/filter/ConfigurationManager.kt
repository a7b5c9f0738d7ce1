package com.netease.buff.market.search.filter

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the registered [Listener]s what the user does with saved filter configurations: picking a
 * configuration category, selecting, clicking or toggling one of them.
 */
object ConfigurationManager {

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyCategorySelected(origin: String, game: String) {
        listeners.forEach { it.onCategorySelected(origin, game) }
    }

    fun notifyItemSelected(origin: String, id: String, game: String) {
        listeners.forEach { it.onItemSelected(origin, id, game) }
    }

    fun notifyItemClicked(context: Context?, origin: String, id: String, game: String) {
        listeners.forEach { it.onItemClicked(context, origin, id, game) }
    }

    fun notifyItemToggled(origin: String, id: String, selected: Boolean, game: String) {
        listeners.forEach { it.onItemToggled(origin, id, selected, game) }
    }

    /**
     * Receives the configuration events; [origin] is the [app.market.filterconfig.FilterOrigin]
     * value of the page the event comes from.
     */
    open class Listener {
        open fun onCategorySelected(origin: String, game: String) {}

        open fun onItemSelected(origin: String, id: String, game: String) {}

        open fun onItemClicked(context: Context?, origin: String, id: String, game: String) {}

        open fun onItemToggled(origin: String, id: String, selected: Boolean, game: String) {}
    }
}
