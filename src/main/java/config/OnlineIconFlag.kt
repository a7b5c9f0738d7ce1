package config

import app.settings.KeyJoiner
import preference.BooleanPreference

/**
 * Whether the online icon of the buy-order search bar still waits to be highlighted once; the bar
 * clears it when it shows the highlight.
 */
object OnlineIconFlag : KeyJoiner() {

    private val pendingDelegate = BooleanPreference("buy_order___online_icon_pending")
    private var pendingValue by pendingDelegate

    fun isPending(): Boolean = pendingValue

    fun setPending(pending: Boolean) {
        pendingValue = pending
    }
}
