package listener

import com.netease.buff.core.BuffActivity

/**
 * Hears how the trade offers of a pay request went.
 */
interface TradeOfferListener {

    /** The flow has ended. */
    fun onFinished()

    /** The user cancelled the flow. */
    fun onCancelled()

    /** The trade offer of the bill order [billOrderId] (sell order [sellOrderId]) was sent. */
    fun onOfferSent(sellOrderId: String, billOrderId: String)

    /** The flow's dialog was dismissed. */
    fun onDismissed()

    /** The order [id] has changed on the server. */
    fun onOrderUpdated(id: String)

    /** The action on the order [id] failed. */
    fun onOrderFailed(id: String)

    /** This listener tied to [activity]: it hears nothing once the activity is finishing. */
    fun bind(activity: BuffActivity): Handle = Handle(activity, this)

    /** A [listener] heard only while [activity] is not finishing. */
    class Handle(private val activity: BuffActivity, private val listener: TradeOfferListener) {

        /** The listener, or null once the activity is finishing. */
        val target: TradeOfferListener?
            get() = listener.takeUnless { activity.isFinishing }
    }
}
