package app.resources.secondary

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIdsN {
    const val countLabel = R.string.count_label
    const val filterAll = R.string.filter_all
    const val priceTypeBillOrder = R.string.price_type_bill_order
    const val priceTypeSellOrderMin = R.string.price_type_sell_order_min
    const val priceTypeSteam = R.string.price_type_steam
    const val sellingCountLabel = R.string.selling_count_label
}
