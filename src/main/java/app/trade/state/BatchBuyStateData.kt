package app.trade.state

import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.BatchBuyContract
import app.pay.TradePage

data class BatchBuyStateData(
    override val basicData: PayStateBasicData,
    val goodsId: String,
    val buyButton: ProgressButton,
    val tradePage: TradePage,
    val goods: MarketGoods,
    val isP2pMode: Boolean,
    val sellOrders: List<SellOrder>,
    val contract: BatchBuyContract,
    val payPreviewFilters: Map<String, Any>?
) : BatchPurchaseState {

    /**
     * Set after construction, so this data class's equals, hashCode and copy ignore these fields.
     */
    var billOrders: Map<String, BillOrder>? = null

    var errorMessage: String? = null

    var hint: String? = null

    /**
     * Null means not yet known, and canBatchBuyNow then returns false.
     */
    var batchAllowed: Boolean? = null

    var note: String? = null

    /** The batch purchase the bill orders belong to, and the batch they are sent in; null when unset. */
    var batchBuyId: String? = null

    var batchId: String? = null

    // True only when batch buying is explicitly allowed and no bill orders are held.
    fun canBatchBuyNow(): Boolean {
        return batchAllowed == true && billOrders.isNullOrEmpty()
    }
}
