/*
 * Holds the inputs for placing a buy order or changing the price of an existing one, with the
 * price per item, the count and the total.
 */
package app.trade.state

import android.widget.EditText
import com.netease.buff.market.model.SpecificType
import com.netease.ps.sly.candy.view.ProgressButton
import paycontract.BuyOrderContract

data class BuyOrderStateData(
    override val basicData: PayStateBasicData,
    val button: ProgressButton,
    val goodsId: String,
    val source: BuyOrderSource? = null,
    val oldBuyOrderId: String? = null,
    val styles: List<SpecificType>,
    val priceEach: Double,
    val count: Int,
    val totalPrice: String,
    val priceEditText: EditText? = null,
    val contract: BuyOrderContract
) : PayStateData {

    /**
     * Returns false when source is null, which is its default, so only an explicit CHANGE_PRICE
     * source counts.
     */
    fun isChangePrice(): Boolean {
        return source == BuyOrderSource.CHANGE_PRICE
    }
}
