package xe

import com.netease.buff.R
import sv.ValueProvider

/**
 * Which market's prices value the user's inventory; [value] is the user's `inventory_price` field.
 */
enum class InventoryPriceSource(override val value: String) : ValueProvider {
    /** Prices of the Steam community market. */
    STEAM("steam"),

    /** Prices of this app's own market. */
    BUFF("buff"),

    /** Prices of this app's own market for overseas users. */
    BUFF_FOR_OVS("buff_for_ovs");

    /** The source's name, as a string resource. */
    val nameRes: Int
        get() = when (this) {
            STEAM -> R.string.price_source_steam
            BUFF -> R.string.price_source_market
            BUFF_FOR_OVS -> R.string.price_source_market_ovs
        }

    /** The source used while the user has not picked one. */
    object Defaults {
        fun preferred(): InventoryPriceSource = BUFF
    }
}
