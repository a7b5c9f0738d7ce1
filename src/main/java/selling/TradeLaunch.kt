package selling

import app.endpoints.OkResult
import app.pay.TradePage
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.launchOnUI
import listeners.TradeOfferDialogListener
import storerequests.DeliveryRequest

/** The button a trade is started from and its screen. */
class TradePageParams(val button: ProgressButton, val activity: BuffActivity)

fun tradePageParams(button: ProgressButton, activity: BuffActivity): TradePageParams = TradePageParams(button, activity)

/**
 * A delivery of sold bill orders ([billOrderIds] of [game]) from [page], reported to [pageListener].
 */
data class TradeRequestParams(
    val page: TradePage,
    val game: String,
    val pageParams: TradePageParams,
    val billOrderIds: List<String>,
    val itemIds: List<String>,
    val steamId: String,
    val pageListener: TradeOfferDialogListener
)

/** The screen a trade runs on. */
class LaunchTarget private constructor(val activity: BuffActivity) {
    companion object {
        fun from(activity: BuffActivity): LaunchTarget = LaunchTarget(activity)
    }
}

/**
 * Starts the delivery of sold orders: the server sends their trade offers ([DeliveryRequest]).
 */
object ApiEndpointsLauncher {

    fun launch(target: LaunchTarget, params: TradeRequestParams) {
        val button = params.pageParams.button
        val listener = params.pageListener
        target.activity.launchOnUI {
            button.loading()
            when (val result = DeliveryRequest(params.game, params.billOrderIds).execute()) {
                is MessageResult -> {
                    button.failure()
                    target.activity.toastLong(result.message)
                    listener.onCanceled()
                }
                is OkResult -> {
                    button.reset()
                    listener.onFinished()
                }
            }
        }
    }
}
