/*
 * Resumes payment for a bargain. invoke builds payment basics from the caller's page context,
 * scope and launcher under the BARGAIN_HISTORY scene, with the bargain's pay method as payment id
 * and the bargain itself as price info. It wraps these with the sell order and message ids in a
 * BargainState. It then either opens the split-pay page or enters the pay flow at
 * CREATE_PAY_ORDER_EXTERNAL. Here the activity supplies only the life host, unlike the auction
 * continuations.
 */
package app.pay

import android.content.Context
import app.trade.contract.BargainContract
import app.trade.state.BargainState
import app.trade.state.PayPageData
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.model.bargains.Bargain
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.listing.router.SplitPayLauncher
import kotlinx.coroutines.CoroutineScope
import pay.internal.PayImpl
import pay.internal.PayPageContract

class ContinueBargainPaymentContinuation internal constructor(
    private val activity: BuffActivity,
    private val pageContext: Context,
    private val scope: CoroutineScope,
    private val price: String,
    private val gameId: String,
    private val launchable: ActivityLaunchable,
    private val sellOrderId: String,
    private val button: ProgressButton,
    private val messageId: String?,
    private val contract: BargainContract,
    private val bargain: Bargain,
    private val requestCode: Int?,
    private val onSuccess: () -> Unit
) {
    suspend operator fun invoke() {
        val paymentBasicData = PayStateBasicData(
            lifeHost = PayLifeHost.from(activity),
            context = pageContext,
            scope = scope,
            price = price,
            gameId = gameId,
            scene = PayScene.BARGAIN_HISTORY,
            launcher = launchable
        ).apply {
            paymentId = bargain.payMethod
            priceInfo = bargain
            // The listener forwards page success to the caller's onSuccess callback. The auction
            // bid and buy order continuations instead leave onPaySuccess empty.
            stateListener = PayPageData(button, object : PayPageContract {
                override val context: Context = pageContext
                override fun onPaySuccess() = onSuccess()
            })
        }

        val payState = BargainState(
            basicData = paymentBasicData,
            sellOrderId = sellOrderId,
            button = button,
            messageId = messageId,
            contract = contract
        )
        // Split payments go through the split-pay page instead of the external pay order flow.
        if (bargain.payMethod == PayMethodType.SPLIT_PAY.value) {
            // Only on the split-pay path is the button set loading here. requestCode may be null
            // and is passed on unchanged.
            button.loading()
            SplitPayLauncher.start(payState, requestCode)
        } else PayImpl.continuePayFlow(PayStep.CREATE_PAY_ORDER_EXTERNAL, payState)
    }
}
