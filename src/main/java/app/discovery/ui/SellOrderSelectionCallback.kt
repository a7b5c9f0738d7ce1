/*
 * Contract for counting, checking and toggling selected sell orders; each call carries an optional
 * selling type.
 */
package app.discovery.ui

import com.netease.buff.market.model.SellOrder
import selling.LocalSellingType

interface SellOrderSelectionCallback {
  fun onCountChanged(totalCount: Int, selleOrderTypeForSellOrAuction: LocalSellingType?)
  fun isSelected(selleOrderId: String, selleOrderTypeForSellOrAuction: LocalSellingType?): Boolean
  fun selectOrder(sellOrder: SellOrder, selleOrderTypeForSellOrAuction: LocalSellingType?, checked: Boolean): Boolean
}
