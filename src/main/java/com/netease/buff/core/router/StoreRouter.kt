package com.netease.buff.core.router

import androidx.core.os.bundleOf
import com.netease.buff.core.BuffFragment
import com.netease.buff.market.activity.sellHistory.SellHistoryFragment
import com.netease.buff.store.delivery.DeliveryFragment
import order.OrderType
import store.shelf.lease.ShelfTabsFragment
import ui.delivery.DeliveryTabsFragment

/**
 * Builds the pages of the store tab that are not shelves (those come from [router.ShelfRouter]):
 * items to deliver and items out for rent.
 */
object StoreRouter {

    /** A page with tabs of its own that can be asked to show the tab of one delivery. */
    interface TabSwitcher {
        /** Shows the tab that holds the delivery [deliveryId]; null keeps the current tab. */
        fun switchTab(deliveryId: String?)
    }

    /** The delivery page: sold items and rented items to send, one tab each. */
    fun createDeliveryFragment(): BuffFragment = DeliveryTabsFragment()

    /** The list of items of one kind of order ([orderType]) waiting to be sent. */
    fun createDeliveryFragment(orderType: OrderType): BuffFragment = DeliveryFragment().apply {
        arguments = bundleOf("_arg" to orderType)
    }

    /**
     * The sold items the seller still has to confirm and send, shown instead of the delivery page
     * while the seller confirms each bill order.
     */
    fun createPendingFragment(): BuffFragment = createDeliveryFragment(OrderType.SELL)

    /** The sold items whose money is being settled: the seller's settling sales of the current game. */
    fun createSettlingFragment(): BuffFragment =
        SellHistoryFragment.createFragment(singleGameMode = true, game = null, search = "", payId = "", settling = true)

    /** The rent shelf: items listed for rent and items rented out. */
    fun createLeaseFragment(): BuffFragment = ShelfTabsFragment()
}
