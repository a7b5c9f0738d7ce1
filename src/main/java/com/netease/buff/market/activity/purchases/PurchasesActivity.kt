package com.netease.buff.market.activity.purchases

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.listing.router.BargainRouter
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.activity.tabs.TabsActivity
import com.netease.buff.market.activity.purchases.PurchaseHistory.Query.Mode
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.notification.view.NotificationNewIndicatorView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import notification.NotificationCenter
import res.StringRes
import sv.ValueProvider
import config.GameTypeChecker
import qe.AppSession
import purchase.PurchaseTabs
import purchase.TradeTabs
import purchase.RetrievalTabs
import trade.TradeStatus

/**
 * The user's purchases, one tab a list. Tab order depends on the game. With trade settlement it is
 * history, pending, ongoing, then bargains. Otherwise it is history, retrieval, then bargains. A
 * rental mode ([Mode.RENT_IN], [Mode.RENT_OUT]) shows that rental history alone.
 */
class PurchasesActivity : TabsActivity() {

    /** A tab of the screen; [value] is the name a link uses for it ("category"). */
    enum class Tab(private val raw: String) : ValueProvider {
        HISTORY("history"),
        RETRIEVAL("to_receive"),
        BARGAINS("bargains"),
        UNSPECIFIED("unspecified"),
        PENDING("pending"),
        ONGOING("ungoing"),
        RENT_IN_HISTORY("rent_in_history"),
        RENT_OUT_HISTORY("rent_out_history");

        override val value: String
            get() = raw
    }

    /**
     * The extras are read lazily, so they are only read on first use. A missing extra gives false,
     * null or an empty string.
     */
    private val singleGameMode by lazy { intent?.getBooleanExtra("sg", false) ?: false }
    private val game by lazy { intent?.getStringExtra("g") }
    private val search by lazy { intent?.getStringExtra("s") ?: "" }
    private val id by lazy { intent?.getStringExtra("p") ?: "" }
    /**
     * A missing extra, or one that is not a Tab, falls back to HISTORY.
     */
    private val initialTab by lazy { intent?.getSerializableExtra("t") as? Tab ?: Tab.HISTORY }
    private val mode by lazy { intent?.getSerializableExtra("m") as? Mode ?: Mode.BUY }

    override val pvTitleRes: Int = StringRes.title_my_purchases

    /**
     * Single-game mode disables the game-switch popup.
     */
    override val gameSwitcher: Boolean by lazy { !singleGameMode }
    override val gameSwitcherType: SwitchGamePopupView.GameSwitcherType = SwitchGamePopupView.GameSwitcherType.PURCHASES

    /** The tabs, in order, each with its page. */
    private val tabs: List<Tab> by lazy {
        when (mode) {
            Mode.BUY -> if (GameTypeChecker.hasTradeSettlement(game ?: AppSession.game)) {
                listOf(Tab.HISTORY, Tab.PENDING, Tab.ONGOING, Tab.BARGAINS)
            } else {
                listOf(Tab.HISTORY, Tab.RETRIEVAL, Tab.BARGAINS)
            }
            Mode.RENT_IN -> listOf(Tab.RENT_IN_HISTORY)
            Mode.RENT_OUT -> listOf(Tab.RENT_OUT_HISTORY)
        }
    }

    override val pages: List<TabPage> by lazy {
        tabs.mapIndexed { index, tab ->
            val fragment = when (tab) {
                Tab.PENDING -> TradeTabs.newInstance(TradeStatus.PENDING, game)
                Tab.ONGOING -> TradeTabs.newInstance(TradeStatus.SETTLING, game)
                Tab.RETRIEVAL -> RetrievalTabs.newInstance(game)
                Tab.BARGAINS -> BargainRouter.createRequestedBargainsFragment()
                else -> PurchaseTabs.newInstance(search, id, mode, game)
            }
            TabPage(fragment, getString(titleOf(tab)), index.toLong())
        }
    }

    private fun titleOf(tab: Tab): Int = when (tab) {
        Tab.RETRIEVAL -> StringRes.myPurchase_tab_retrieval
        Tab.BARGAINS -> StringRes.myPurchase_tab_bargains
        Tab.PENDING -> StringRes.title_market_trade_pending
        Tab.ONGOING -> StringRes.title_market_trade_ongoing
        else -> StringRes.myPurchase_tab_history
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setTitle(StringRes.title_my_purchases)
        applyNotificationFilters()
    }

    override fun onResume() {
        super.onResume()
        NotificationCenter.refresh(this)
    }

    override fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) {
        // Each tab's badge follows the counts of what waits on that tab in this game.
        view.filterThisGame = true
        when (tabs[pos]) {
            Tab.HISTORY -> {
                view.buyerTradeOffers = true
                view.buyerPendingPayments = true
            }
            Tab.RETRIEVAL -> view.retrievalTrades = true
            Tab.PENDING -> {
                view.retrievalTrades = true
                view.buyOrderToConfirm = true
            }
            Tab.BARGAINS -> view.bargainToPayNotify = true
            Tab.RENT_IN_HISTORY -> {
                view.tenantTradeOffers = true
                view.tenantPendingPayments = true
                view.rentInToReturn = true
            }
            Tab.RENT_OUT_HISTORY -> view.rentOutReturnLessorToAcceptItem = true
            else -> {
            }
        }
    }

    /** The toolbar's game badge counts what waits in the other games; with one game there is no game icon to badge. */
    private fun applyNotificationFilters() {
        if (!gameSwitcher) return
        viewToolbarGameNotificationView.apply {
            numberMode = false
            buyerTradeOffers = true
            filterOtherGames = true
            buyerPendingPayments = true
            bargainToPayNotify = true
            retrievalTrades = true
            buyOrderToConfirm = true
        }
    }

    /** The pages belong to the game, so a game switch builds the screen again. */
    override fun onGameSwitched() {
        recreate()
    }

    override fun onInitialized() {
        selectDefaultTab()
        selectTabFromIntent()
    }

    /** Opens on the tab where work waits: offers or payments on History, then retrievals, then a bargain to pay. */
    private fun selectDefaultTab() {
        val userId = AppSession.userId
        val game = this.game ?: AppSession.game
        if (GameTypeChecker.hasTradeSettlement(game)) {
            val notifications = NotificationCenter.notifications
            // Priority is history first, then retrieval, then bargains. Indices 3 and 2 are the
            // bargains tab in each layout. With no counts, the current item is kept.
            if (notifications.buyerTradeOffers(userId) > 0 || notifications.buyerPendingPayments(userId) > 0) {
                viewPager.currentItem = 0
            } else if (notifications.pendingRetrieval(userId) > 0) {
                viewPager.currentItem = 1
            } else if (notifications.bargainToPay(userId) > 0) {
                viewPager.currentItem = 3
            }
        } else {
            val notifications = NotificationCenter.notifications
            if (notifications.buyerTradeOffers(userId) > 0 || notifications.buyerPendingPayments(userId) > 0) {
                viewPager.currentItem = 0
            } else if (notifications.retrievalTrades(userId) > 0) {
                viewPager.currentItem = 1
            } else if (notifications.bargainToPay(userId) > 0) {
                viewPager.currentItem = 2
            }
        }
        // Filters are re-applied after the selection changes, setting every purchase flag on the
        // shared indicator.
        applyNotificationFilters()
    }

    /** The tab a link or caller asked for; History keeps the tab [selectDefaultTab] chose. */
    private fun selectTabFromIntent() {
        val target = when (initialTab) {
            Tab.UNSPECIFIED -> {
                val userId = AppSession.userId
                val notifications = NotificationCenter.notifications
                val retrievals = if (GameTypeChecker.hasTradeSettlement(game ?: AppSession.game)) notifications.pendingRetrieval(userId) else notifications.retrievalTrades(userId)
                // Tab 1 (retrieval, or pending with trade settlement) is chosen only when retrievals
                // wait and the history tab has no offers or payments to show.
                if (retrievals > 0 && notifications.buyerTradeOffers(userId) == 0 && notifications.buyerPendingPayments(userId) == 0) tabs.getOrNull(1) else null
            }
            Tab.HISTORY -> null
            else -> initialTab
        }
        val index = tabs.indexOf(target)
        if (index >= 0) {
            viewPager.currentItem = index
        }
    }

    companion object IntentLauncher {
        /**
         * [game] is left out when null, so the pages read null rather than an empty string. [id]
         * narrows the history to one order (its pay id or asset id).
         */
        fun createIntent(context: Context, singleGameMode: Boolean = false, game: String? = null, search: String = "", id: String = "", initPage: Tab = Tab.HISTORY, mode: Mode = Mode.BUY): Intent {
            return Intent(context, PurchasesActivity::class.java).apply {
                putExtra("sg", singleGameMode)
                if (game != null) {
                    putExtra("g", game)
                }
                putExtra("s", search)
                putExtra("p", id)
                putExtra("t", initPage)
                putExtra("m", mode)
            }
        }

        /**
         * No game is passed here, so the current session game is kept.
         */
        fun start(launchable: ActivityLaunchable, singleGameMode: Boolean = false, tab: Tab = Tab.HISTORY) {
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, singleGameMode, initPage = tab), null)
        }
    }
}
