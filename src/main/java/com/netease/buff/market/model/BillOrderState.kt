package com.netease.buff.market.model

import order.OrderDescriptor

/**
 * Groups of bill order states ([BillOrder.state]).
 */
object BillOrderState {

    /** The states of an order still waiting for its trade offer: paid and not yet delivered. */
    fun awaitingOfferStates(): Set<OrderDescriptor?> = setOf(OrderDescriptor.TO_BE_DELIVERED)
}
