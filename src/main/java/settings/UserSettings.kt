package settings

import app.settings.KeyJoiner
import app.userinfo.config.UserInfoConfig
import app.userinfo.config.UserInfoConfigStore
import preference.BooleanPreference

/** The user's display choices read across screens. */
object UserSettings : KeyJoiner() {

    /** The state of the user's buy orders, as the server names it; null when unknown. */
    fun buyOrderStatus(): String? = UserInfoConfigStore.buyOrderState

    private val hideBalanceDelegate = BooleanPreference("user_settings___hide_balance")

    /** Whether the wallet balance is hidden on the payment screens. */
    var hideBalance by hideBalanceDelegate

    private val foldGuideShownDelegate = BooleanPreference("user_settings___shelf_fold_guide_shown")
    private var foldGuideShownValue by foldGuideShownDelegate

    /** The shelf's guide to its fold modes applies until the user picked a mode. */
    fun foldGuideEnabled(): Boolean = UserInfoConfig.shelfFoldMode == null

    fun foldGuideShown(): Boolean = foldGuideShownValue
}
