package res

import com.netease.buff.R

/**
 * Strings (and colours) under the names the code reads them by, joined to the one app `R`.
 */
object Res {
    const val cancel = R.string.cancel
    const val changePriceLabel = R.string.change_price_label
    const val close = R.string.close
    const val confirm = R.string.confirm
    const val lightButtonLabel = R.string.light_button_label
    const val lowPriceWarning = R.string.low_price_warning
    const val noItemsBackpackPending = R.string.no_items_backpack_pending
    const val noItemsBothPending = R.string.no_items_both_pending
    const val noItemsInventoryPending = R.string.no_items_inventory_pending
    const val noItemsToSupply = R.string.no_items_to_supply
    const val onlineIconHighlight = R.color.online_icon_highlight
    const val orderChangedHint = R.string.order_changed_hint
    // The buy-order row's buttons take the width of the widest of their own labels.
    const val sizingLabelPrimary = R.string.change_price_label
    const val sizingLabelSecondary = R.string.supply_label
    const val sizingLabelTertiary = R.string.light_button_label
    const val supplyChoiceTitle = R.string.supply_choice_title
    const val supplyFromBackpackOption = R.string.supply_from_backpack_option
    const val supplyFromInventoryOption = R.string.supply_from_inventory_option
    const val supplyLabel = R.string.supply_label
}
