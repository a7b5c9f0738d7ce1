/*
 * Polls the status of the remaining selected orders until a final result, an empty set or the
 * attempt limit. Each response removes delivered orders from the shared TradeState. A cookie
 * expiry stops polling and applies COOKIE_EXPIRED only the first time. Orders in a prompt status
 * queue at most one prompt and stop polling.
 */
package pay.internal

import app.pay.ActionQueue
import app.pay.AsyncRunner
import app.pay.TradeState
import com.netease.buff.core.CoreSingleton
import com.netease.buff.core.model.config.P2PTradeConfig
import ui.dialog.DelayHelper
import appcontext.AppContextHolder
import util.isUnmetered

internal suspend fun batchTrade(
    config: P2PTradeConfig,
    durationMillis: Long,
    tradeState: TradeState,
    actionQueue: ActionQueue
) {
    DelayHelper.delay(config.queryStartTimeMillis)
    val interveningIntervalMillis = if (AppContextHolder.get().isUnmetered) {
        config.sendOfferQueryIntervalUnmeteredMillis
    } else {
        config.sendOfferQueryIntervalMeteredMillis
    }
    val delayTimeoutMillis = config.sendOfferQueryRequestTimeoutMillis
    // Integer division, so 60000 ms at a 5000 ms interval gives 12 attempts, and a duration
    // shorter than the interval gives none. A zero interval throws ArithmeticException.
    val totalAttempts = durationMillis / interveningIntervalMillis
    // debug logging switch
    val logLine = false
    // Set on a final result but checked only at the start of the next iteration, after its delay.
    var done = false

    loop@ for (batchId in 0 until totalAttempts) {
        if (logLine) CoreSingleton.log("[$batchId] Starting job")

        if (batchId != 0L) {
            // no delay before the first request.
            DelayHelper.delay(interveningIntervalMillis)
        }

        if (logLine) CoreSingleton.log("[$batchId] Done delaying")

        // Copies the set so the query sees a fixed list while delivered orders are removed below.
        val selectedOrders = tradeState.selectedOrders.toList()
        // stop once a final state was reached or nothing is left to query.
        if (done || selectedOrders.isEmpty()) break@loop

        var newState: BatchState? = null
        // Awaited at once, so requests never overlap.
        val responseDeferred = AsyncRunner.async { batchQuery(logLine, batchId, selectedOrders) }
        val response = responseDeferred.await()
        if (logLine) CoreSingleton.log("[$batchId] Got response of $response")
        // On failure nothing changes and the next attempt retries the same orders.
        if (response.anySuccess) {
            val allSelectedOrders = response.mergeBillOrders
            // These ids are matched against each selected order's billOrderId.
            val deliverSuccessOrderIds = allSelectedOrders
                .filter { it.state in P2PTradeImpl.deliveredStatuses() }
                .map { it.id }
                .toSet()
            // filter all orders we have delivered.
            tradeState.selectedOrders.removeAll(SelectedOrderFilter(deliverSuccessOrderIds))

            // A null flag counts as not expired.
            if (allSelectedOrders.any { it.cookieExpired == true }) {
                done = true
                if (!tradeState.cookieExpiryHandled) {
                    tradeState.cookieExpiryHandled = true
                    newState = BatchState.COOKIE_EXPIRED
                } else {
                    // Skips applying a state again. Done stays true, so the next iteration breaks.
                    continue@loop
                }
            } else {
                // Only the first non-null prompt text is used, and only when prompting is allowed.
                val selectedRemainingOrders = allSelectedOrders.filter { it.state in P2PTradeImpl.promptStatuses() }
                if (selectedRemainingOrders.isNotEmpty()) {
                    selectedRemainingOrders
                        .mapNotNull { it.promptText }
                        .firstOrNull()
                        ?.takeIf { tradeState.canPrompt }
                        ?.let { config ->
                            actionQueue.enqueue { promptDisplayCoroutine(config) }
                        }
                    // Polling ends even when no prompt was queued.
                    done = true
                }
            }
        }

        if (newState != null) {
            if (logLine) CoreSingleton.log("[$batchId] Got success with state $newState")
            P2PTradeImpl.applyState(actionQueue, newState, tradeState)
        } else if (logLine) {
            CoreSingleton.log("[$batchId] Life is hard...")
        }
    }
}
