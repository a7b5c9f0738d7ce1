package mapper

import app.sell2.InventoryItem

/** The price an inventory item is sold at, as the fee request takes it. */
object SellItemConverter {
    fun convert(item: InventoryItem): Double = item.price
}
