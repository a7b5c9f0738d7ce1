/*
 * Saves fast-supply settings: a dismissed notice id, a first-entry flag that defaults to true, and
 * a per-game allow setting.
 */
package app.userinfo.config

import app.settings.KeyJoiner
import preference.BooleanPreference
import preference.StringConfigItem
import setting.GameSettingsHelper

/**
 * 承载快速补货相关设置的持久化。
 */
object BrasaViaConfig : KeyJoiner() {

    private val closedBrasaViaNoticeIdDelegate = StringConfigItem("fast_supply.closed_fast_supply_notice_id")
    var closedBrasaViaNoticeId by closedBrasaViaNoticeIdDelegate

    /**
     * Built on the first read of allowBrasaViaSetting, with this store passed to it.
     */
    private val allowBrasaViaDelegate = lazy {
        GameSettingsHelper<Boolean>("fast_supply.allow_fast_supply", Boolean::class.javaObjectType, false, false, true, ".", this)
    }
    val allowBrasaViaSetting: GameSettingsHelper<Boolean> get() = allowBrasaViaDelegate.value

    private val firstEntryBrasaViaDelegate = BooleanPreference("fast_supply.first_entry_fast_supply", true)
    var firstEntryBrasaVia by firstEntryBrasaViaDelegate

}
