/*
 * Keeps an order's live state line updated on the detail screen. runSession picks buyer or seller
 * handling from mode. Buyer orders in a timed state re-render a countdown about once a second and
 * reload the page at zero. Verifying orders and seller orders go through startCountdown and query.
 * These render on each tick and pass an update callback to makeRequest at growing intervals,
 * reloading when the polled progress leaves its starting value or when the time window ends.
 */
package app.order.detail

import android.graphics.Typeface
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import app.listing.router.OrderDetailNavigator
import app.order.OrderState
import app.resources.ColorRes
import res.StringRes
import extensions.appendWithSpan
import extensions.appendWithSpans
import extensions.colorCompat
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.order.history.ui.OrderHistoryActions
import ui.dialog.DelayHelper
import ui.dialog.HighlightTextFormatter
import ui.dialog.SessionRunner

class OrderDetailSessionRunner(
    private val activity: BuffActivity,
    private val stateView: TextView,
    private val mode: OrderDetailNavigator.Mode,
    private val getBillOrder: () -> BillOrder?,
    private val reloadPage: () -> Unit,
    private val makeRequest: ((BillOrder) -> Any?) -> Unit
) : SessionRunner() {

    override suspend fun runSession() {
        // With no order loaded, or a mode other than SELL or BUY, nothing is rendered.
        val billOrder = getBillOrder() ?: return
        when (mode) {
            OrderDetailNavigator.Mode.SELL -> populateSellState(billOrder)
            OrderDetailNavigator.Mode.BUY -> populateBuyState(billOrder)
            else -> {}
        }
    }

    private suspend fun populateBuyState(billOrder: BillOrder) {
        when {
            // Verifying, synchronizing and dividing orders only poll, with no visible countdown,
            // for up to an hour.
            billOrder.isBuyerVerifying() || billOrder.progress == OrderState.ORDER_VERIFYING.value || billOrder.progress == OrderState.ORDER_SYNCHRONIZING.value || billOrder.progress == OrderState.DIVIDING.value -> {
                waitForVerification(billOrder)
            }

            else -> {
                var billOrder = billOrder
                while (true) {
                    // The remaining time is re-read from the order each pass. An order in none of
                    // these states ends the loop silently.
                    val leftTime = when {
                        billOrder.isWaitingForPayment() -> {
                            billOrder.paymentRemainingMillis()
                        }

                        billOrder.isWaitingForDelivery -> {
                            billOrder.deliveryRemainingMillis()
                        }

                        billOrder.isWaitingForSellerOffer() || billOrder.isWaitingForBuyerAccept() || billOrder.isOfferSent() || billOrder.isWaitingForSteamConfirm() || billOrder.isWaitingForBuyerConfirm() || billOrder.isWaitingForTrade() -> {
                            billOrder.tradeRemainingMillis()
                        }

                        else -> {
                            return
                        }
                    }
                    // Expiry reloads the page to fetch the next state instead of showing zero.
                    if (leftTime <= 0L) {
                        reloadPage()
                        break
                    }
                    // Under one minute (60000 ms) the time is drawn in the warning color as well
                    // as bold; otherwise it is bold only.
                    val warningColor = if (leftTime < 60000L) activity.colorCompat(ColorRes.countdownWarning) else null
                    val leftTimeString = HighlightTextFormatter.formatDuration(leftTime)
                    val result = SpannableStringBuilder().apply {
                        appendWithSpan(billOrder.stateText.orEmpty())
                        appendWithSpan("  ")
                        if (warningColor == null) {
                            appendWithSpan(leftTimeString, StyleSpan(Typeface.BOLD))
                        } else {
                            appendWithSpans(leftTimeString, arrayOf<CharacterStyle?>(ForegroundColorSpan(warningColor), StyleSpan(Typeface.BOLD)))
                        }
                    }
                    OrderHistoryActions.renderState(result, textView = stateView, activity = activity)
                    // Waits only for the sub-second remainder: with 12,345 ms left it waits 345 ms
                    // before recomputing.
                    DelayHelper.delay(leftTime % 1000)
                }
            }
        }
    }

    private suspend fun populateSellState(billOrder: BillOrder) {
        when {
            billOrder.isSellerVerifying() || billOrder.progress == OrderState.ORDER_VERIFYING.value || billOrder.progress == OrderState.ORDER_SYNCHRONIZING.value || billOrder.progress == OrderState.DIVIDING.value -> {
                waitForVerification(billOrder)
            }

            billOrder.isWaitingForSellerDelivery() || billOrder.isSendingOffer() || billOrder.isWaitingForSellerConfirm() || billOrder.isWaitingForBuyerReceipt() -> {
                // Sending an offer gets a fixed 60 s polling window with no visible countdown. The
                // other seller states count down sellRemainingMillis.
                val duration = if (billOrder.isSendingOffer()) 60000L else billOrder.sellRemainingMillis()
                val showCountDown = !billOrder.isSendingOffer()
                // Assumes progress is non-null here. This single value is what every polled order
                // must keep to avoid a reload.
                startCountdown(billOrder, duration, showCountDown, listOf(billOrder.progress!!))
            }
        }
    }

    private suspend fun startCountdown(initBillOrder: BillOrder, duration: Long, showCountDown: Boolean, queryProgresses: List<String>) {
        // Elapsed-realtime time is unaffected by wall-clock changes. The text always comes from
        // the initial order, not from polled ones.
        val start = SystemClock.elapsedRealtime()
        query(duration, {
            if (showCountDown) {
                val leftTime = start + duration - SystemClock.elapsedRealtime()
                val warningColor = if (leftTime < 60000L) activity.colorCompat(ColorRes.countdownWarning) else null
                val leftTimeString = HighlightTextFormatter.formatDuration(leftTime)
                val result = SpannableStringBuilder().apply {
                    appendWithSpan(initBillOrder.stateText.orEmpty())
                    appendWithSpan("  ")
                    if (warningColor == null) {
                        appendWithSpan(leftTimeString, StyleSpan(Typeface.BOLD))
                    } else {
                        appendWithSpans(leftTimeString, arrayOf<CharacterStyle?>(ForegroundColorSpan(warningColor), StyleSpan(Typeface.BOLD)))
                    }
                }
                // Maps the progress string to its enum by value. Null or unknown progress gives
                // null and therefore no extra hint.
                val orderState = initBillOrder.progress?.let { value -> OrderState.values().firstOrNull { it.value == value } }
                val extraMsg = when (orderState) {
                    OrderState.SELLER_SEND_OFFER_WAITING_FOR_STEAM_GUARD -> activity.getString(StringRes.steamGuardWaitingHint)
                    else -> null
                }.takeUnless { it.isNullOrBlank() }
                OrderHistoryActions.renderState(result, extraMsg != null, extraMsg, textView = stateView, activity = activity)
            }
        }) { billOrder ->
            val progress = billOrder.progress
            // A missing progress, or a progress outside the starting set, reloads the page. A
            // matching one leaves the display as it is.
            if (progress == null || progress !in queryProgresses) {
                reloadPage()
            }
        }
    }

    private suspend fun waitForVerification(initBillOrder: BillOrder) {
        // 3,600,000 ms is one hour of hidden-countdown polling.
        startCountdown(initBillOrder, 3600000L, false, listOf(initBillOrder.progress!!))
    }

    private suspend fun query(duration: Long, onTick: () -> Unit, onUpdate: (BillOrder) -> Any?) {
        var pollStart = SystemClock.elapsedRealtime()
        val start = pollStart
        // The interval grows by 3/2 in integer math before each request: 1000, then 1500, 2250,
        // 3375, 5062, then capped at 7000.
        var interval = 1000L
        val maxInterval = 7000L
        while (true) {
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime >= start + duration) {
                break
            }
            onTick()
            // Strictly greater, so the first request goes out only after more than one interval
            // has passed since entry.
            if (pollStart + interval < currentTime) {
                interval = (interval * 3 / 2).coerceAtMost(maxInterval)
                makeRequest(onUpdate)
                pollStart = currentTime
            }

            val remainingTime = start + duration - currentTime
            // Sleeps to the next whole second of the remaining window, so a tick runs about once a
            // second.
            DelayHelper.delay(remainingTime % 1000)
        }

        // Runs once the full duration has elapsed, whatever the polls returned.
        reloadPage()
    }
}
