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
}
