package config

import app.settings.KeyJoiner
import mode.ShelfFoldMode
import preference.StringPreference

/**
 * How the user last chose to show the asset lists: the card mode of the inventory and of each
 * shelf (sell, sell from backpack, lease); null while none was chosen.
 */
object ViewConfigs : KeyJoiner() {

    private var assetCardModeKey by StringPreference("view_configs___asset_card_mode")
    private var sellShelfCardModeKey by StringPreference("view_configs___sell_shelf_card_mode")
    private var backpackShelfCardModeKey by StringPreference("view_configs___backpack_shelf_card_mode")
    private var leaseShelfCardModeKey by StringPreference("view_configs___lease_shelf_card_mode")

    private fun modeOf(key: String?): ShelfFoldMode? = ShelfFoldMode.values().firstOrNull { it.key == key }

    /** The card mode of the inventory. */
    var assetCardMode: ShelfFoldMode?
        get() = modeOf(assetCardModeKey)
        set(value) {
            assetCardModeKey = value?.key
        }

    /** The card mode of the sell shelf. */
    var sellShelfCardMode: ShelfFoldMode?
        get() = modeOf(sellShelfCardModeKey)
        set(value) {
            sellShelfCardModeKey = value?.key
        }

    /** The card mode of the shelf of items sold from the backpack. */
    var backpackShelfCardMode: ShelfFoldMode?
        get() = modeOf(backpackShelfCardModeKey)
        set(value) {
            backpackShelfCardModeKey = value?.key
        }

    /** The card mode of the lease shelf. */
    var leaseShelfCardMode: ShelfFoldMode?
        get() = modeOf(leaseShelfCardModeKey)
        set(value) {
            leaseShelfCardModeKey = value?.key
        }
}
