package app.userinfo.config

import app.settings.KeyJoiner
import preference.BooleanPreference

/**
 * Whether the inventory tabs still show the tip that auction listing is closed to items in custody;
 * shown until the user dismisses it once.
 */
object ShowTipConfig : KeyJoiner() {

    private val tipVisibleDelegate = BooleanPreference("inventory.auction_cooldown_tip_visible", true)
    @set:JvmName("setTipVisibleValue") private var tipVisible by tipVisibleDelegate

    fun isTipVisible(): Boolean = tipVisible

    fun setTipVisible(visible: Boolean) {
        tipVisible = visible
    }
}
