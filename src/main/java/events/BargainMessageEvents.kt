package events

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the bargain message screens that a message template awaiting review was passed (it
 * becomes a message) or rejected (it is dropped), so lists of pending templates remove it.
 */
object BargainMessageEvents {

    abstract class MessageListener {
        /** The template [id] was rejected. */
        open fun onBargainMessageTemplateCancelled(id: String) {}

        /** The template [id] was passed and is now a message. */
        open fun onBargainMessageTemplateCreated(id: String) {}

        /** The list should load again. */
        open fun onReloadList() {}
    }

    private val listeners = CopyOnWriteArrayList<MessageListener>()

    fun register(listener: MessageListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregister(listener: MessageListener) {
        listeners.remove(listener)
    }

    fun dispatchRejected(id: String) = listeners.forEach { it.onBargainMessageTemplateCancelled(id) }

    fun dispatchPassed(id: String) = listeners.forEach { it.onBargainMessageTemplateCreated(id) }
}
