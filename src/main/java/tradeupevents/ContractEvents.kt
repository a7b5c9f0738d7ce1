package tradeupevents

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the screens showing a trade-up contract that it changed (published, saved...), so they
 * load it again.
 */
object ContractEvents {

    /** Hears of changed contracts; [onChanged] gets the contract's id. */
    abstract class Listener {
        open fun onChanged(id: String) {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** The contract [id] was published. */
    fun notifyPublished(id: String) = listeners.forEach { it.onChanged(id) }

    /** The contract [id] was saved. */
    fun notifySaved(id: String) = listeners.forEach { it.onChanged(id) }
}
