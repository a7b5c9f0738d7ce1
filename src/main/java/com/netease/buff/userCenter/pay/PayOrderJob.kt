package com.netease.buff.userCenter.pay

import android.os.SystemClock
import util.CoroutineUtils
import com.netease.buff.market.model.PaymentOrder
import com.netease.buff.market.model.PaymentOrder.State as PaymentOrderStatus

/**
 * Continuously query the payment status until it reaches a final state or the deadline passes.
 * Returns the last status received, or null if no query succeeded.
 */

private suspend fun payOrderJob(order: PaymentOrder): PaymentOrder.StateQueryResult? {
    var ret: PaymentOrder.StateQueryResult? = null

    // Polling stops once 3 s have passed; with 300 ms pauses that allows about ten queries, or
    // fewer if each query is slow.
    val deadLine = SystemClock.elapsedRealtime() + 3_000L
    var sleepMs = 300L

    while (true) {
        if (SystemClock.elapsedRealtime() > deadLine) break
        val result = order.paymentStateQuery()
        // A failed query is retried after the pause, and ret keeps the last successful result.
        if (result.isSuccess) {
            val queryResult = result.getOrThrow().also { ret = it }
            when (queryResult.state) {
                PaymentOrderStatus.PAID,
                PaymentOrderStatus.EXPIRED,
                PaymentOrderStatus.PAYING_CONFIRMATION,
                PaymentOrderStatus.FAILED,
                PaymentOrderStatus.UNKOWNN -> {
                    break
                }
                else -> {}
            }
        }
        CoroutineUtils.sleep(sleepMs)
    }

    return ret
}
