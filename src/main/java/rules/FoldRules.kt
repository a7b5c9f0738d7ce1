package rules

import com.netease.buff.market.model.Inventory
import inventorymodel.TradeState

/**
 * Whether [item] is one of the assets of a fold that are picked one by one on the fold's detail
 * page: those whose trade cooldown ends within 48 hours. They are not part of the fold's
 * tradable count, so the detail page reports them on their own.
 */
fun canSelectInFold(item: Inventory): Boolean = item.progress == TradeState.COOLDOWN_WITHIN_48H
