package trade

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.tradeview.LoadingDialog
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import extensions.showMessage
import kotlinx.coroutines.launch
import storerequests.DeliveryRequest

/** Where a trade flow was started from. */
enum class TradeScene {
    /** Items supplied to a buy order, handed over to the buyer in trade offers. */
    SUPPLY
}

/** Told when a trade flow starts and ends, to show its progress. */
interface TradeFlowProgressListener {
    fun onStart()
    fun onEnd()
}

/** Told how a trade flow went. */
open class TradeFlowCallback {

    /** The trade offers were sent. */
    open fun onSucceeded() {}

    /** The trade offers could not be sent; [message] says why. */
    open fun onFailed(message: String) {}

    /** The flow ended, either way. */
    open fun onFinished() {}

    /** This callback, heard only while [fragment] is still on screen. */
    fun bind(fragment: Fragment): TradeFlowCallback {
        val callback = this
        return object : TradeFlowCallback() {
            override fun onSucceeded() {
                if (fragment.isAdded) callback.onSucceeded()
            }

            override fun onFailed(message: String) {
                if (fragment.isAdded) callback.onFailed(message)
            }

            override fun onFinished() {
                if (fragment.isAdded) callback.onFinished()
            }
        }
    }
}

/**
 * One trade flow: send the trade offers of the bill orders [billOrderIds] of [game] from the
 * Steam account [steamId]. [sellOrderIds] and [payload] are the sell orders and data of the
 * scenes that start from them; the flow runs while [lifecycleHolder] is alive.
 */
class TradeFlowParams(
    val scene: TradeScene,
    val game: String,
    val billOrderIds: List<String>,
    val sellOrderIds: List<String>,
    val payload: Any?,
    val progressListener: TradeFlowProgressListener,
    val lifecycleHolder: LifecycleOwner,
    val resultCallback: TradeFlowCallback,
    val steamId: String?
)

/** Shows [loadingDialog] while a trade flow started from [fragment] runs. */
fun createProgressListener(loadingDialog: LoadingDialog, fragment: Fragment): TradeFlowProgressListener =
    object : TradeFlowProgressListener {
        override fun onStart() {
            if (fragment.isAdded) loadingDialog.show()
        }

        override fun onEnd() {
            loadingDialog.dismiss()
        }
    }

/**
 * Hands items over in trade offers: asks the server to send the trade offers of the flow's bill
 * orders, as the trades drawer does for a delivery.
 */
object TradeFlow {

    fun start(activity: BuffActivity, params: TradeFlowParams) {
        activity.launch {
            params.progressListener.onStart()
            val result = DeliveryRequest(params.game, params.billOrderIds).call()
            params.progressListener.onEnd()
            if (params.lifecycleHolder.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                return@launch
            }
            when (result) {
                is OkResult -> params.resultCallback.onSucceeded()
                is MessageResult -> {
                    activity.showMessage(result.message)
                    params.resultCallback.onFailed(result.message)
                }
            }
            params.resultCallback.onFinished()
        }
    }
}
