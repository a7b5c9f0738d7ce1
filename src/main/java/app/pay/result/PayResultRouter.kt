package app.pay.result

import android.content.ComponentName
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.pay.TradePage
import app.trade.contract.BuyContract
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * What the paid result page shows after a purchase: the bought sell orders, their bill orders and
 * the buying page's button and contract, bound to that page's life.
 */
data class PaidPageArgs(
    val source: TradePage,
    val gameId: String,
    val sellOrderIds: List<String>,
    val billOrderIds: List<String>,
    val buyButtonBinding: BuyButtonBinding,
    val buyContractBinding: BuyContract,
    val steamId: String
) {
    /** True for a single sell order bought on its own. */
    var singlePurchase: Boolean = false

    /** True when the payment was made inside the app (not through an external pay method). */
    var internalPayment: Boolean = false
}

/** The buying page's buy button, reachable only while [lifecycleOwner] (that page) lives. */
class BuyButtonBinding(private val button: ProgressButton, private val lifecycleOwner: LifecycleOwner) {
    val buyButton: ProgressButton?
        get() = button.takeIf { lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED }
}

/** Binds [button] of the page [lifecycleOwner] for the paid result page. */
fun bindBuyButton(button: ProgressButton, lifecycleOwner: LifecycleOwner): BuyButtonBinding =
    BuyButtonBinding(button, lifecycleOwner)

/** The page behind this launcher (an activity or fragment), null for other launchers. */
val ActivityLaunchable.lifecycleOwner: LifecycleOwner?
    get() = this as? LifecycleOwner ?: launchableContext as? LifecycleOwner

/** Runs [block] only while the page behind this launcher is still alive. */
inline fun ActivityLaunchable.withLauncher(block: ActivityLaunchable.() -> Unit) {
    val owner = lifecycleOwner ?: return
    if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) block()
}

/** The way to the paid result page. */
object PayResultRouter {

    private const val PAID_SCREEN = "com.netease.buff.market.activity.paid.PaidActivity"

    /** The args of the page being opened; they hold live objects, so they can't travel in an intent. */
    var pending: PaidPageArgs? = null
        private set

    /** Opens the paid result page for [args] from [launcher]. */
    fun start(launcher: ActivityLaunchable, args: PaidPageArgs) {
        pending = args
        val intent = Intent().setComponent(ComponentName(launcher.launchableContext, PAID_SCREEN))
        launcher.startLaunchableActivity(intent, null)
    }

    /** Hands the pending args to the page that opened, once. */
    fun consume(): PaidPageArgs? = pending.also { pending = null }
}
