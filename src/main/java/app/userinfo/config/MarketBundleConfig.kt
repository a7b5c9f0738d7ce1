/*
 * Saves one boolean, off by default, for the market bundle same-goods switch.
 */
package app.userinfo.config

import app.settings.KeyJoiner
import preference.BooleanPreference

object MarketBundleConfig : KeyJoiner() {

    private val marketBundleSameGoodsSwitchDelegate = BooleanPreference("market_bundle__switch_same_goods", false)
    var marketBundleSameGoodsSwitch by marketBundleSameGoodsSwitchDelegate
}
