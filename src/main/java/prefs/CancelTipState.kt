package prefs

import app.settings.KeyJoiner
import preference.BooleanConfigItem

/**
 * Whether the split-pay page still shows its tip about cancelling a payment in parts. It starts
 * true and is cleared the first time the tip shows, so the tip shows once.
 */
object CancelTipState : KeyJoiner() {
    private val showTipPref = BooleanConfigItem("split_pay_cancel_tip", defaultValue = true)

    @set:JvmName("setShowTipValue") private var showTip: Boolean by showTipPref

    fun showTip(): Boolean = showTip

    fun setShowTip(show: Boolean) {
        showTip = show
    }
}
