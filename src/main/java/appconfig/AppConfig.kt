package appconfig

import app.config.NullableConfig
import app.settings.KeyJoiner
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.PersistentConfig
import preference.BooleanConfigItem
import trade.WeaponCaseTradeManager

/**
 * The switches the preferences screen reads: which of its entries the user's feature list opens,
 * and the settings kept on this device only.
 */
object AppConfig : KeyJoiner() {

    private val videoAutoPlayPref = BooleanConfigItem("video_auto_play", defaultValue = true)

    /** Whether videos in lists play by themselves; kept on this device only. */
    var videoAutoPlay: Boolean by videoAutoPlayPref

    /** Whether the case trade agreement entry is shown: the user meta names its state for the user. */
    fun isEvdeNiaTradeEnabled(): Boolean = WeaponCaseTradeManager.hasAgreementState()

    /** Whether the user is an adult, as last received; null until the server has said. */
    fun isAdultConfig(): NullableConfig<Boolean> = UserInfoConfigStore.isAdultConfig

    /** Whether personalized recommendations are on for the user. */
    fun isPersonalRecommendationEnabled(): Boolean = UserInfoConfigStore.allowPersonalizedRecommendation

    /** Whether a batch purchase goes straight to its pre-check confirmation, as the launch config says. */
    fun isNewPayFlowEnabled(): Boolean = PersistentConfig.appDataConfig.newPayFlowEnable

    /** Whether the Steam session entry is shown. */
    fun isSteamSessionEnabled(): Boolean = UserInfoConfigStore.showSteamSessionAuthentication
}
