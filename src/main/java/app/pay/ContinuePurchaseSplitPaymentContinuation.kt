/*
 * Builds the same bill order payment state as ContinuePurchasePaymentContinuation but sends it to
 * the split-pay page. invoke sets the button loading, builds the state with
 * PayUtils.createBillOrderPage, and passes it with the optional request code to
 * SplitPayLauncher.start.
 */
package app.pay

import android.content.Context
import app.trade.contract.BuyContract
import app.listing.router.SplitPayLauncher
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.CoroutineScope

class ContinuePurchaseSplitPaymentContinuation internal constructor(
    private val button: ProgressButton,
    private val scope: CoroutineScope,
    private val context: Context,
    private val launchable: ActivityLaunchable,
    private val contract: BuyContract,
    private val order: BillOrder,
    private val activity: BuffActivity,
    private val requestCode: Int?
) {
    /**
     * invoke is not suspend, so it can be called outside a coroutine, since both calls it makes
     * are ordinary functions. The button is set loading first, so it already shows progress when
     * the split-pay page starts.
     */
    operator fun invoke() {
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
        SplitPayLauncher.start(
            stateData = paymentContinuation,
            requestCode = requestCode
        )
    }
}
