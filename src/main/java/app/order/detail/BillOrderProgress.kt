package app.order.detail

import app.order.OrderState
import com.netease.buff.market.model.BillOrder

/*
 * The steps of a bill order that the detail page counts down or polls, read from its progress
 * ([BillOrder.progress], see [OrderState]), and the time left of each step.
 */

internal fun BillOrder.isAt(vararg states: OrderState): Boolean = states.any { it.value == progress }

internal fun BillOrder.isBuyerVerifying(): Boolean = isAt(OrderState.BUYER_VERIFYING)

internal fun BillOrder.isSellerVerifying(): Boolean = isAt(OrderState.SELLER_VERIFYING)

internal fun BillOrder.isWaitingForPayment(): Boolean = isAt(OrderState.WAITING_FOR_PAYMENT)

internal fun BillOrder.isWaitingForSellerOffer(): Boolean = isAt(OrderState.WAITING_FOR_SELLER_OFFER)

internal fun BillOrder.isWaitingForBuyerAccept(): Boolean = isAt(OrderState.WAITING_FOR_BUYER_ACCEPT)

internal fun BillOrder.isOfferSent(): Boolean = isAt(OrderState.OFFER_SENT)

internal fun BillOrder.isWaitingForSteamConfirm(): Boolean = isAt(OrderState.WAITING_FOR_STEAM_CONFIRM)

internal fun BillOrder.isWaitingForBuyerConfirm(): Boolean = isAt(OrderState.WAITING_FOR_BUYER_CONFIRM)

internal fun BillOrder.isWaitingForTrade(): Boolean = isAt(OrderState.WAITING_FOR_TRADE)

internal fun BillOrder.isWaitingForSellerDelivery(): Boolean = isAt(OrderState.WAITING_FOR_SELLER_DELIVERY)

internal fun BillOrder.isSendingOffer(): Boolean =
    isAt(OrderState.SELLER_SENDING_OFFER, OrderState.SELLER_SEND_OFFER_WAITING_FOR_STEAM_GUARD)

internal fun BillOrder.isWaitingForSellerConfirm(): Boolean = isAt(OrderState.WAITING_FOR_SELLER_CONFIRM)

internal fun BillOrder.isWaitingForBuyerReceipt(): Boolean = isAt(OrderState.WAITING_FOR_BUYER_RECEIPT)

/** Time left to pay: the pay timeout the order was read with, less the time since. */
internal fun BillOrder.paymentRemainingMillis(): Long = remainingMillisOf(payExpireTimeoutSeconds)

/** Time left for the seller to deliver. */
internal fun BillOrder.deliveryRemainingMillis(): Long = remainingMillisOf(originalDeliveryTimeoutSeconds)

/** Time left for the trade offer to be accepted. */
internal fun BillOrder.tradeRemainingMillis(): Long = remainingMillisOf(receiveExpireTimeoutSeconds)

/** Time left of the seller's current step. */
internal fun BillOrder.sellRemainingMillis(): Long = remainingMillisOf(originalDeliveryTimeoutSeconds)
