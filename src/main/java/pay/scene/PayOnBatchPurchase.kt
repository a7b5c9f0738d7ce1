package pay.scene

import android.view.LayoutInflater
import com.netease.buff.databinding.PayPreviewBinding
import app.endpoints.OkResult
import app.trade.state.BatchBuyState
import app.trade.state.PayPageData
import app.trade.state.PayStep
import app.user.BalanceNotifier
import util.clamp
import util.launchSafely
import extensions.withIO
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.SellOrder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import pay.internal.PayImpl
import ui.dialog.DialogBuilderHelper

internal object PayOnBatchPurchase {

    private val bulletLine: (String) -> CharSequence = { "* $it" }

    suspend fun createPayOrdersAfterPaymentSuccess(state: BatchBuyState): PayStep = coroutineScope {
        val sellOrders = state.sellOrders
        val password = state.basic.password
        // Without a password no verification is done and workers get a null token.
        val verifyToken: String? = if (password.isNullOrEmpty()) {
            null
        } else {
            val page = state.basic.pageData!!
            page.loading.showLoading()
            val result = withIO { verifyPayPassword(sellOrders, password) }
            when (result) {
                is MessageResult -> {
                    // A failed password check returns before any dialog opens or orders are sent.
                    state.basic.setPendingError { result }
                    page.loading.onLoadingFailure()
                    return@coroutineScope PayStep.CREATE_PAY_ORDER_FAILED
                }
                is OkResult -> {
                    page.loading.onLoadingSuccess()
                    result.data.data.token
                }
            }
        }

        val page = state.basic.pageData!!
        val payMethod = state.basic.payMethod!!
        val context = page.host.context
        val binding = PayPreviewBinding.inflate(LayoutInflater.from(context))
        val useBalance = state.basic.useBalance
        val channelValue = state.basic.channelValue
        val payChannel = state.basic.payChannel!!
        val dialog = DialogBuilderHelper.builder(context)
            .setContentView(binding.root)
            .setCancelable(false)
            .show()
        // Cleared by the dismiss listener or by the explicit dismiss after all work ends. The
        // dialog cannot be cancelled by the user.
        var showing = true
        dialog.setOnDismissListener { showing = false }
        binding.orderCount.text = sellOrders.size.toString()

        val failedOrders = LinkedHashMap<SellOrder, String>()
        // Number of orders created in parallel, kept between 0 and 8
        val concurrency = PersistentConfig.config.batchPurchase.concurrency.clamp(0, 8)
        val orderChannel = Channel<SellOrder?>(concurrency)
        val resultChannel = Channel<Pair<SellOrder, String>?>(3)
        val messages = ArrayList<String>()
        var lastMessage: String? = null
        var allSucceeded = true

        val workers = (1..concurrency).map {
            startCreateOrderWorker(
                this, orderChannel, resultChannel, payMethod, verifyToken, useBalance,
                state.gameId, state.referrer, channelValue, payChannel
            )
        }

        val collector = launchSafely {
            while (true) {
                val (order, message) = resultChannel.receive() ?: break
                // Every item on resultChannel is recorded as a failed order, and a later message
                // for the same order replaces the earlier one.
                allSucceeded = false
                failedOrders[order] = message
                // The previous message is stored only once a newer one arrives, and repeats are
                // skipped. With the flush after the loop, messages ends up as the distinct failure
                // texts in arrival order.
                lastMessage?.let { if (!messages.contains(it)) messages.add(it) }
                lastMessage = message
            }
        }

        for (order in sellOrders) {
            orderChannel.send(order)
        }
        // A null element tells the workers that no more orders follow
        orderChannel.send(null)
        // All workers must finish before the collector is stopped, or their last results would be
        // lost.
        for (worker in workers) {
            worker.join()
        }
        // Sent only after every worker has joined, so no failure can arrive after the collector
        // stops reading.
        resultChannel.send(null)
        collector.join()

        showing = false
        dialog.dismiss()
        // Adds the newest message, which the collector loop never adds itself.
        lastMessage?.let {
            if (!messages.contains(it)) {
                messages.add(it)
            }
        }
        state.allSucceeded = allSucceeded
        // Runs on partial failure too, since some orders may have been paid.
        BalanceNotifier.notifyChanged()
        showCreateOrdersResult(state, messages, failedOrders, sellOrders.size, page.host)
    }

    private fun processRationalityConfirmation(page: PayPageData, state: BatchBuyState) {
        showRationalityConfirmation(
            page,
            state,
            onCancel = {
                page.scope.launchSafely {
                    state.loading.onLoadingFailure()
                    PayImpl.switchTo(PayStep.FAILED, state)
                }
            }
        )
    }

    private fun processPayConfirmation(page: PayPageData, state: BatchBuyState) {
        showPayConfirmation(
            page,
            state,
            onCancel = {
                page.scope.launchSafely {
                    state.loading.onLoadingFailure()
                    PayImpl.switchTo(PayStep.FAILED, state)
                }
            },
            onConfirm = {
                page.scope.launchSafely {
                    state.loading.onLoadingSuccess()
                    PayImpl.switchTo(PayStep.SHOW_PAY_CONFIRMATION, state)
                }
            },
            onDismiss = {
                page.scope.launchSafely {
                    state.loading.onLoadingFailure()
                    PayImpl.switchTo(PayStep.FAILED, state)
                }
            }
        )
    }
}
