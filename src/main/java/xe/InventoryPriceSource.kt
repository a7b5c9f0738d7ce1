package xe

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

    /** The source used while the user has not picked one. */
    object Defaults {
        fun preferred(): InventoryPriceSource = BUFF
    }
}
