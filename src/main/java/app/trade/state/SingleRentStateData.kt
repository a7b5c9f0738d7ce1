/*
 * Holds what renting one sell order needs: shared pay data, the goods and its ids, the buy button,
 * page and contract, and the rental terms.
 */
package app.trade.state

import app.pay.TradePage
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.buff.market.model.Goods
import app.trade.contract.BuyContract
import order.OrderMode
import order.RentType

/**
 * Deposit, unit price and days are kept as strings; the information fee, rent order id and delay
 * days default to null when not given.
 */
data class SingleRentStateData(override val basicData: PayStateBasicData,
                               val goodsId: String,
                               val buyButton: ProgressButton,
                               val tradePage: TradePage,
                               val rentDepositPrice: String,
                               val rentUnitPrice: String,
                               val rentalDays: String,
                               val rentInformationFee: String? = null,
                               val rentType: RentType,
                               val rentOrderId: String? = null,
                               val rentDelayDay: Int? = null,
                               val goods: Goods?,
                               val orderMode: OrderMode,
                               val sellOrderId: String,
                               val goodsName: String,
                               val buyContract: BuyContract
): BatchPurchaseState
{
    // Declared in the body, so equals, copy and toString ignore it; it starts null and is set
    // after construction.
    var rentRemark: String? = null

}
