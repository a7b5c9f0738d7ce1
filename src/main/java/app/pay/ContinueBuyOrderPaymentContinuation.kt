/*
 * Resumes payment for an existing buy order. invoke fills the payment basics from the caller's
 * context, scope and launcher under the BUY_ORDER_HISTORY scene, taking the order's pay method as
 * payment id and the order itself as price info. It builds a BuyOrderState from the order's goods
 * id and quantity. That state goes either to the split-pay page or to the pay flow at
 * CREATE_PAY_ORDER_EXTERNAL, chosen by the pay method.
 */
package app.pay

import android.content.Context
import android.widget.EditText
import paycontract.BuyOrderContract
import app.trade.state.BuyOrderState
import app.trade.state.PayPageData
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.model.SpecificType
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.listing.router.SplitPayLauncher
import kotlinx.coroutines.CoroutineScope
import pay.internal.PayImpl
import pay.internal.PayPageContract

class ContinueBuyOrderPaymentContinuation internal constructor(
    private val activity: BuffActivity,
    private val pageContext: Context,
    private val scope: CoroutineScope,
    private val price: String,
    private val gameId: String,
    private val launchable: ActivityLaunchable,
    private val button: ProgressButton,
    private val order: BuyOrder,
    private val styles: List<SpecificType>?,
    private val priceEach: Double,
    private val text: EditText?,
    private val contract: BuyOrderContract,
    private val requestCode: Int?
) {
    suspend operator fun invoke() {
        val paymentBasicData = PayStateBasicData(
            lifeHost = PayLifeHost.from(activity),
            context = pageContext,
            scope = scope,
            price = price,
            gameId = gameId,
            scene = PayScene.BUY_ORDER_HISTORY,
            launcher = launchable
        ).apply {
            paymentId = order.payMethod
            priceInfo = order
            stateListener = PayPageData(button, object : PayPageContract {
                override val context: Context = pageContext

                // Success is left unhandled on this page listener.
                override fun onPaySuccess() {

                }
            })
        }

        // A null styles list becomes an empty list. totalPrice reuses the same price string given
        // to the basic data, while priceEach and the order quantity are passed alongside it
        // without being combined here. The optional EditText travels in the state as
        // priceEditText.
        val payState = BuyOrderState(
            basicData = paymentBasicData,
            button = button,
            goodsId = order.goodsId,
            styles = styles ?: emptyList(),
            priceEach = priceEach,
            count = order.quantity,
            totalPrice = price,
            priceEditText = text,
            contract = contract
        )

        // Split payments go through the split-pay page instead of the external pay order flow.
        if (order.payMethod == PayMethodType.SPLIT_PAY.value) {
            // Only the split-pay branch sets the button loading before starting. A null
            // requestCode is forwarded as is.
            button.loading()
            SplitPayLauncher.start(payState, requestCode)
        } else PayImpl.continuePayFlow(PayStep.CREATE_PAY_ORDER_EXTERNAL, payState)
    }
}
