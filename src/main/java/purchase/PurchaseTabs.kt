package purchase

import com.netease.buff.market.activity.purchases.BuyHistoryFragment
import com.netease.buff.market.activity.purchases.PurchaseHistory.Query.Mode
import com.netease.buff.market.activity.purchases.PurchasesActivity.Tab
import trade.TradeStatus

/** The history tab of the purchases screen: the orders of [mode] in [game], narrowed by a search and an order id. */
object PurchaseTabs {
    fun newInstance(search: String, payId: String, mode: Mode = Mode.BUY, game: String? = null): BuyHistoryFragment =
        BuyHistoryFragment.newInstance(mode, if (mode == Mode.BUY) Tab.HISTORY else if (mode == Mode.RENT_IN) Tab.RENT_IN_HISTORY else Tab.RENT_OUT_HISTORY, game, search, payId)
}

/** The pending and ongoing tabs of the purchases screen, in a game with trade settlement. */
object TradeTabs {
    fun newInstance(status: TradeStatus, game: String? = null): BuyHistoryFragment =
        BuyHistoryFragment.newInstance(Mode.BUY, if (status == TradeStatus.PENDING) Tab.PENDING else Tab.ONGOING, game, "", "")
}

/** The retrieval tab of the purchases screen: bought items whose trade offer waits to be accepted. */
object RetrievalTabs {
    fun newInstance(game: String? = null): BuyHistoryFragment = BuyHistoryFragment.newInstance(Mode.BUY, Tab.RETRIEVAL, game, "", "")
}
