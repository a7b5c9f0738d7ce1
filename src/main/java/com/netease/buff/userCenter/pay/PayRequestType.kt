package com.netease.buff.userCenter.pay

/**
 * The steps of a pay flow that are requested from or reported to the payment side.
 */
enum class PayRequestType {
    /** Create the pay order for the whole amount. */
    CREATE_PAY_ORDER,

    /** Create the pay order for one part of a split payment. */
    CREATE_PAY_ORDER_SPLIT,

    /** Creating the pay order failed. */
    CREATE_PAY_ORDER_FAILED,

    /** The order was paid. */
    PAID,
}
