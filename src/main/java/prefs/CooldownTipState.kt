package prefs

import app.settings.KeyJoiner
import preference.BooleanConfigItem

/**
 * Whether the auction listing page still shows its tip on items in trade cooldown. It starts true
 * and is cleared when the user closes the tip.
 */
object CooldownTipState : KeyJoiner() {
    private val showTipPref = BooleanConfigItem("auction_cooldown_tip", defaultValue = true)

    @set:JvmName("setShowTipValue") private var showTip: Boolean by showTipPref

    fun shouldShow(): Boolean = showTip

    fun setShown(show: Boolean) {
        showTip = show
    }
}
