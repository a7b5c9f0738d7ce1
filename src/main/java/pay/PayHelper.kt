package pay

import app.pay.TradePage
import com.netease.buff.core.BuffActivity
import com.netease.buff.entry.SteamWebActivity
import payflow.PayStep

/**
 * Small steps shared by the pay flows.
 */
object PayHelper {

    /** The pages that trade rentals, whose texts take the alternative wording. */
    private val rentPages = setOf(
        TradePage.LEASE, TradePage.RENT_IN_HISTORY, TradePage.RENT_IN_HISTORY_RETURN,
        TradePage.RENT_OUT_HISTORY, TradePage.TRADE_CENTER_DELIVERY_BATCHED_FOR_RENT
    )

    /**
     * Opens the Steam login for the account of [request]; the request then goes on setting the
     * cookie of that login.
     */
    fun loginSteam(activity: BuffActivity, request: PayRequest) {
        request.nextStep = PayStep.SET_COOKIE
        SteamWebActivity.launch(
            activity, url = "https://steamcommunity.com/login/home/", title = "",
            mode = SteamWebActivity.Mode.BUYER_LOGIN, enableBoostingPromptOnStartUp = false
        )
    }

    /** [sale] on a sale page, [rent] on a rental page ([page]). */
    fun choose(sale: Int, rent: Int, page: TradePage): Int = if (page in rentPages) rent else sale

    /** Goes on paying for bill order [billOrder] with its own pay method (see [app.pay.PayUtils.launchBillOrderPay]). */
    fun continuePayment(
        scope: kotlinx.coroutines.CoroutineScope, context: android.content.Context, launcher: com.netease.ps.sparrow.activity.ActivityLaunchable,
        button: com.netease.ps.sly.candy.view.ProgressButton, contract: app.trade.contract.BuyContract,
        billOrder: com.netease.buff.market.model.BillOrder, host: BuffActivity
    ) = app.pay.PayUtils.launchBillOrderPay(scope, context, launcher, button, contract, billOrder, host)

    /** Goes on with the split payment of [billOrder]; the pay page answers to [requestCode]. */
    fun continueSplitPayment(
        scope: kotlinx.coroutines.CoroutineScope, context: android.content.Context, launcher: com.netease.ps.sparrow.activity.ActivityLaunchable,
        button: com.netease.ps.sly.candy.view.ProgressButton, contract: app.trade.contract.BuyContract,
        billOrder: com.netease.buff.market.model.BillOrder, host: BuffActivity, requestCode: Int?
    ) = app.pay.PayUtils.launchBillOrderPayForResult(scope, context, launcher, button, contract, billOrder, host, requestCode)

    /**
     * Buys sell order [sellOrderId] of [goodsId] again at [price], from [page]; the buy flow asks
     * for the pay method itself.
     */
    @Suppress("UNUSED_PARAMETER")
    fun payForGoods(
        activity: BuffActivity, payMethod: com.netease.buff.market.model.PayMethodType, goodsId: String, price: String,
        sellOrderId: String, goodsName: String, payId: String, contract: app.trade.contract.BuyContract,
        button: com.netease.ps.sly.candy.view.ProgressButton, goods: com.netease.buff.market.model.Goods?, page: TradePage,
        hasPayInfo: Boolean = false, billOrderId: String? = null, payParams: String? = null
    ) = app.pay.PayUtils.launchSellOrderBuy(
        activity, order.OrderMode.AUTO, goods?.game ?: com.netease.buff.core.PersistentConfig.currentGame, goodsId, sellOrderId,
        goodsName, price, contract, button, goods, page
    )
}
