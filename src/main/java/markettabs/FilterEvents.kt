package markettabs

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tells the market screen about changes to its tabs: the user reordered them (and which tab to
 * show then), asked for a tab, or the stored tabs were updated from the server. Listeners are
 * called on the main thread.
 */
object FilterEvents {

    interface Listener {
        /** The tabs were reordered; [targetTab] is the position to show. */
        fun onTabsChanged(targetTab: Int)

        /** The tab at [targetTab] should be shown. */
        fun onSelectTab(targetTab: Int)

        /** The stored tabs changed (ids, order or titles). */
        fun onTabsUpdated()
    }

    private val listeners = CopyOnWriteArraySet<Listener>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun register(listener: Listener) {
        listeners.add(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyTabsChanged(targetTab: Int) = post { it.onTabsChanged(targetTab) }

    fun notifySelectTab(targetTab: Int) = post { it.onSelectTab(targetTab) }

    fun notifyTabsUpdated() = post { it.onTabsUpdated() }

    private fun post(event: (Listener) -> Unit) {
        mainHandler.post { listeners.forEach(event) }
    }
}
