/*
 * Resumes payment for a bill order. invoke sets the button loading, has
 * PayUtils.createBillOrderPage build the payment state from the order, contract and host, and then
 * continues that state in the pay flow at CREATE_PAY_ORDER_EXTERNAL.
 */
package app.pay

import android.content.Context
import app.trade.contract.BuyContract
import app.trade.state.PayStep
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.CoroutineScope
import pay.internal.PayImpl

class ContinuePurchasePaymentContinuation internal constructor(
    private val button: ProgressButton,
    private val scope: CoroutineScope,
    private val context: Context,
    private val launchable: ActivityLaunchable,
    private val contract: BuyContract,
    private val order: BillOrder,
    private val activity: BuffActivity
) {
    suspend operator fun invoke() {
        button.loading()
        val paymentContinuation = PayUtils.createBillOrderPage(
            scope = scope,
            context = context,
            launcher = launchable,
            button = button,
            contract = contract,
            billOrder = order,
            host = activity
        )
        // Unlike the split variant, this path goes straight to the pay flow through a suspending
        // call, which is why invoke is suspend.
        PayImpl.continuePayFlow(PayStep.CREATE_PAY_ORDER_EXTERNAL, paymentContinuation)
    }
}
