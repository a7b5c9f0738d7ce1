/*
 * Holds what buying one sell order needs: shared pay data, the goods and its ids, the buy button,
 * page and contract, plus auction flags defaulting to off.
 */
package app.trade.state

import app.pay.TradePage
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.buff.market.model.Goods
import app.trade.contract.BuyContract
import order.OrderMode

data class SingleBuyStateData(override val basicData: PayStateBasicData,
                              val goodsId: String,
                              val buyButton: ProgressButton,
                              val tradePage: TradePage,
                              val goods: Goods?,
                              val orderMode: OrderMode,
                              val sellOrderId: String,
                              val goodsName: String,
                              val buyContract: BuyContract,
                              val buyForAuctionBuyout: Boolean = false,
                              val isAuctionBuy: Boolean = false,

                              val auctionBillOrderId: String? = null
): BatchPurchaseState {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it; it starts null and
     * is set later.
     */
    var orderRemark: String? = null

}
