package itemview

import android.content.Context
import app.like.CurrencyFormatter
import app.sell2.InventoryItem
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView

/**
 * A row of the fast-supply confirm page: the goods' icon and name (with the stack's size when
 * [contract] stacks the rows), the item's note and the price it goes for.
 */
class DataItemView(context: Context, private val contract: ItemViewContract) : GoodsItemFullWidthView(context) {

    init {
        setCheckable(true)
    }

    fun render(item: InventoryItem, checked: Boolean) {
        setIcon(item.inventory.goodsInfo.goods.iconUrl)
        setName(if (contract.isStack() && item.isStacked()) "${item.name} ×${item.stackCount}" else item.name)
        setDescription(item.description)
        // 0.0 marks a stack whose items go for different prices: no single price to show.
        setPrice(if (item.price > 0.0) CurrencyFormatter.formatDualCurrency(item.price) else null)
        setChecked(checked)
    }
}
