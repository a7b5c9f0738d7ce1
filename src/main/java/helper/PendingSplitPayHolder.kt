package helper

import app.trade.state.SplitPayState

/**
 * Hands a pay flow's split-pay state to the split-pay page it opens: the state can't travel in an
 * intent, so the launcher leaves it here and the page takes it (and clears it) when created.
 */
object PendingSplitPayHolder {

    /** A state waiting for its page. */
    class Pending(private val state: SplitPayState) {
        fun state(): SplitPayState = state
    }

    private var pending: Pending? = null

    fun pending(): Pending? = pending

    fun setPending(pending: Pending?) {
        this.pending = pending
    }
}
