package app.pv

/**
 * Tells the screens that watch a source of page views when that source was viewed again, so they
 * can bring their content up to date (e.g. the sell history reloads when [PvSource.SELL_HISTORY]
 * is viewed).
 */
class PvTracker {

    /** The screens whose views are tracked. */
    enum class PvSource {
        SELL_HISTORY
    }

    /** Called on each view of the source it is registered for. */
    abstract class PvListener {
        abstract fun onPv()
    }

    private val listeners = mutableMapOf<PvListener, PvSource>()

    /** [listener] hears the views of [source] until [unregister]. */
    fun register(listener: PvListener, source: PvSource) {
        listeners[listener] = source
    }

    fun unregister(listener: PvListener) {
        listeners.remove(listener)
    }

    /** Records a view of [source]: its listeners are told. */
    fun onPv(source: PvSource) {
        listeners.filterValues { it == source }.keys.toList().forEach { it.onPv() }
    }

    companion object {
        val instance: PvTracker by lazy { PvTracker() }
    }
}
