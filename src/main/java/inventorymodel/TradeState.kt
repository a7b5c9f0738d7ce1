package inventorymodel

/**
 * Trade progress values of an inventory asset ([com.netease.buff.market.model.Inventory.progress])
 * that the fold detail page tells apart.
 */
object TradeState {

    /**
     * The asset's trade cooldown ends within 48 hours: it can't be sold as usual (it shows the
     * unsellable icon), but it may be picked on a fold's detail page, the extended page that admits
     * this progress.
     */
    const val COOLDOWN_WITHIN_48H = "4"
}
