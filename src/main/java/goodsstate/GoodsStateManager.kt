package goodsstate

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the lists of the user's goods (inventory, backpack, shelves) that goods of theirs changed
 * elsewhere (listed, delisted, sold, ...), so that they load again. A receiver registers for the
 * [Source]s it shows and hears of the changes of those only. Called on the main thread.
 */
object GoodsStateManager {

    /** The lists whose goods can change. */
    enum class Source {
        INVENTORY,
        INVENTORY_FILTER_CAN_AUCTION,
        BACKPACK,
        SHELF_MANUAL,
        SHELF_LEASE,
        SHELF_DEPOSIT,
        /** Items were listed for auction, or their auction was cancelled. */
        AUCTION_LISTING_OR_CANCEL
    }

    /** Told when goods of the sources it registered for changed. */
    abstract class Receiver {
        /** Goods of the registered sources changed. */
        open fun onChanged() {}

        /** Goods of [sources] (those of the change this receiver registered for) changed. */
        open fun onChanged(sources: Set<Source>) = onChanged()
    }

    private class Registration(val receiver: Receiver, val sources: Set<Source>)

    private val registrations = CopyOnWriteArrayList<Registration>()

    /** Registers [receiver] for the changes of [sources], in place of its earlier registration. */
    fun register(receiver: Receiver, vararg sources: Source) {
        unregister(receiver)
        registrations.add(Registration(receiver, sources.toSet()))
    }

    fun unregister(receiver: Receiver) {
        registrations.removeAll { it.receiver === receiver }
    }

    /** Tells every receiver registered for any of [sources], once each, which of them changed. */
    fun notifyChanged(vararg sources: Source) {
        registrations.forEach { r ->
            val matched = sources.filterTo(LinkedHashSet()) { it in r.sources }
            if (matched.isNotEmpty()) r.receiver.onChanged(matched)
        }
    }
}
