/*
 * Reads results from the purchase workers until their channel is closed and sorts each one into
 * state the caller passes in and reads afterwards. Successes go into billOrders, and the count
 * label is refreshed. Business errors add distinct messages, and other failures clear the success
 * flag and keep the first error text. For the "Zft Need Account Force" code, a prompt with the
 * response's confirm entry is shown at most once per run, and collection suspends until that
 * prompt is dismissed.
 */
package pay.scene

import android.content.DialogInterface
import app.endpoints.OkResult
import prompt.dialog.PromptDialog
import app.trade.state.PayPageData
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.BillOrderResponse
import kotlinx.coroutines.channels.Channel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import com.netease.buff.databinding.BatchPurchaseBinding

internal class ReceiverResultCollector(
    private val results: Channel<Pair<String, ValidatedResult<BillOrderResponse>>>,
    private val messages: MutableList<String>,
    private val success: Ref.BooleanRef,
    private val firstError: Ref.ObjectRef<String?>,
    private val billOrders: MutableMap<String, BillOrder>,
    private val binding: BatchPurchaseBinding,
    private val payPageData: PayPageData
) {

    /**
     * Resumes the suspended collector with true on dismissal. It must be the only resume of its
     * continuation, since a second resume throws IllegalStateException.
     */
    class DismissResumer(private val continuation: Continuation<Boolean>) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface) {
            this.continuation.resume(true)
        }
    }

    /**
     * The confirm button needs no action. Only the dismiss listener moves collection forward.
     */
    class NoOpAction : () -> Unit {

        override fun invoke() = this.doNothing()

        fun doNothing() {

        }
    }

    suspend fun run() {
        // Holds the first confirm entry, so later results with the same code reuse its message
        // without opening the prompt again.
        var errorConfig: PromptTextConfig? = null
        while (true) {
            // receiveCatching yields no value once the channel is closed, so collection runs until the
            // producer closes it.
            val entry = this.results.receiveCatching().getOrNull() ?: break
            val (id, result) = entry
            when (result) {
                is MessageResult -> {
                    when (result) {
                        is MessageResult.BusinessError -> {
                            val errorMsg = if (result.responseCode == "Zft Need Account Force") {
                                val config = result.response.confirmEntry
                                if (config != null) {
                                    // With three such results, only the first opens the prompt.
                                    // All three then yield errorConfig.message, and the duplicate
                                    // check keeps a single copy.
                                    if (errorConfig != null) {
                                        errorConfig.message
                                    } else {
                                        errorConfig = config
                                        // Show the prompt only once and wait until it is dismissed
                                        val blocking = suspendCoroutine<Boolean> {
                                            val context = this.payPageData.payButton.context
                                            // If the prompt is not shown, no dismiss will come,
                                            // so resume with false and fall back to the error's
                                            // own message.
                                            if (!PromptDialog.show(context, config, onConfirm = NoOpAction(), onDismissedListener = DismissResumer(it))) {
                                                it.resume(false)
                                            }
                                        }
                                        // A shown and dismissed prompt gives the config's message.
                                        // A prompt that could not be shown gives the result's own
                                        // message.
                                        if (blocking) errorConfig.message else result.message
                                    }
                                } else {
                                    result.message
                                }
                            } else {
                                result.message
                            }
                            // messages keeps each distinct text once, in arrival order.
                            if (errorMsg !in this.messages) {
                                this.messages.add(errorMsg)
                            }
                            // Results with the "Zft Need Account Force" code never clear success
                            // here. Other business errors clear it only when response.error is
                            // "Internal Server Error".
                            if (result.responseCode != "Zft Need Account Force" && result.response.error == "Internal Server Error") {
                                this.success.element = false
                            }
                        }

                        else -> {
                            // Any non-business failure clears success. firstError keeps only the
                            // earliest such message.
                            this.success.element = false
                            if (this.firstError.element == null) {
                                this.firstError.element = result.message
                            }
                        }
                    }
                }
                is OkResult<*> -> {
                    // A repeated id overwrites its entry, so the map holds one bill order per sell
                    // order.
                    this.billOrders[id] = (result.data as BillOrderResponse).data
                    // The label shows how many distinct orders have been billed so far.
                    this.binding.count.text = this.billOrders.count().toString()
                }
            }
        }
    }
}
