package com.netease.buff.market.activity.purchases

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.notification.view.NotificationNewIndicatorView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import gametype.GameTypeChecker
import qe.AppSession
import res.StringRes
import sv.ValueProvider
import gameconfig.GameNotifier
import notice.NotificationService
import bargain.FilterCategories
import purchase.PurchaseTabs
import purchase.TradeTabs
import purchase.RetrievalTabs
import trade.TradeStatus
import tab.BaseTabActivity
import com.netease.buff.core.activity.tabs.TabPage

/**
 * Tab order depends on the session game. With trade settlement it is history, pending, ongoing,
 * then bargains. Otherwise it is history, retrieval, then bargains. The bargains tab is added only
 * when auto-accept inventory is active for the game.
 */
class PurchasesActivity : BaseTabActivity() {

    enum class PurchasesTab(private val raw: String) : ValueProvider {
        HISTORY("history"),
        RETRIEVAL("to_receive"),
        BARGAINS("bargains"),
        UNSPECIFIED("unspecified"),
        PENDING("pending"),
        ONGOING("ungoing");

        override val value: String
            get() = raw
    }

    /**
     * The extras are read lazily, so they are only read on first use. A missing extra gives false
     * or an empty string.
     */
    private val singleGameMode by lazy { intent?.getBooleanExtra("sg", false) ?: false }
    private val search by lazy { intent?.getStringExtra("s") ?: "" }
    private val payId by lazy { intent?.getStringExtra("p") ?: "" }
    /**
     * A missing extra, or one that is not a PurchasesTab, falls back to HISTORY.
     */
    private val initialTab by lazy { intent?.getSerializableExtra("t") as? PurchasesTab ?: PurchasesTab.HISTORY }

    override val titleResId: Int = StringRes.title_my_purchases
    /**
     * Single-game mode disables the game-switch popup.
     */
    override val isGamePopupEnabled: Boolean by lazy { !singleGameMode }
    override val switchGamePopupType: SwitchGamePopupView.PopupType = SwitchGamePopupView.PopupType.PURCHASES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyNotificationFilters()
    }

    override fun onResume() {
        super.onResume()
        NotificationService.refresh()
    }

    override fun applyTabFilters(position: Int, view: NotificationNewIndicatorView) {
        // Positions follow the tab order built in buildTabs()
        if (GameTypeChecker.hasTradeSettlement(AppSession.game)) {
            when (position) {
                0 -> {
                    view.filterThisGame = true
                    view.buyerTradeOffers = true
                    view.buyerPendingPayments = true
                }
                1 -> {
                    view.filterThisGame = true
                    view.retrievalTrades = true
                    view.buyOrderToConfirm = true
                }
                // The ongoing tab sets only filterThisGame and no count flags.
                2 -> {
                    view.filterThisGame = true
                }
                3 -> {
                    view.filterThisGame = true
                    view.bargainToPayNotify = true
                }
            }
        } else {
            when (position) {
                0 -> {
                    view.filterThisGame = true
                    view.buyerTradeOffers = true
                    view.buyerPendingPayments = true
                }
                1 -> {
                    view.filterThisGame = true
                    view.retrievalTrades = true
                }
                2 -> {
                    view.filterThisGame = true
                    view.bargainToPayNotify = true
                }
            }
        }
    }

    private fun applyNotificationFilters() {
        notificationNewIndicatorView.apply {
            buyerTradeOffers = true
            filterOtherGames = true
            buyerPendingPayments = true
            bargainToPayNotify = true
            retrievalTrades = true
            buyOrderToConfirm = true
        }
    }

    override fun buildTabs(): List<TabPage> {
        val list = ArrayList<TabPage>()
        val factory = PurchaseTabs
        list += TabPage(factory.newInstance(search, payId), getString(StringRes.myPurchase_tab_history), 0L)
        if (GameTypeChecker.hasTradeSettlement(AppSession.game)) {
            list += TabPage(TradeTabs.newInstance(TradeStatus.PENDING), getString(StringRes.title_market_trade_pending), 1L)
            list += TabPage(TradeTabs.newInstance(TradeStatus.SETTLING), getString(StringRes.title_market_trade_ongoing), 2L)
        } else {
            list += TabPage(RetrievalTabs.newInstance(), getString(StringRes.myPurchase_tab_retrieval), 3L)
        }
        if (AppSession.activeUserBean.settings.activeAutoAcceptInventory.contains(AppSession.game)) {
            list += TabPage(FilterCategories.newInstance(), getString(StringRes.myPurchase_tab_bargains), 4L)
        }
        return list
    }

    override fun selectDefaultTab() {
        val userId = AppSession.userId
        val game = AppSession.game
        if (GameTypeChecker.hasTradeSettlement(game)) {
            val n = NotificationService.notifications
            // Priority is history first, then retrieval, then bargains. Indices 3 and 2 are the
            // bargains tab in each layout. With no counts, the current item is kept.
            if (n.buyerTradeOffers(userId) > 0 || n.buyerPendingPayments(userId) > 0) {
                viewPager.currentItem = 0
            } else if (n.pendingRetrieval(userId) > 0) {
                viewPager.currentItem = 1
            } else if (n.bargainToPay(userId) > 0) {
                viewPager.currentItem = 3
            }
        } else {
            val n = NotificationService.notifications
            if (n.buyerTradeOffers(userId) > 0 || n.buyerPendingPayments(userId) > 0) {
                viewPager.currentItem = 0
            } else if (n.retrievalTrades(userId) > 0) {
                viewPager.currentItem = 1
            } else if (n.bargainToPay(userId) > 0) {
                viewPager.currentItem = 2
            }
        }
        // Filters are re-applied after the selection changes, setting every purchase flag on the
        // shared indicator.
        applyNotificationFilters()
    }

    override fun setupViewPager() {
        refreshTabs {
            val list = buildTabs()
            // The tab list can shrink after a game switch, for example from four tabs with item 3
            // selected to two tabs. The selection then falls back to the first tab.
            if (viewPager.currentItem > list.size - 1) {
                viewPager.currentItem = 0
            }
            // This only ever raises the limit, so every page stays alive. With four tabs the limit
            // becomes at least 3.
            viewPager.offscreenPageLimit = Math.max(viewPager.offscreenPageLimit, buildTabs().size - 1)
            tabAdapter.submitTabs(buildTabs())
        }
    }

    override fun selectTabFromIntent() {
        super.selectTabFromIntent()
        if (GameTypeChecker.hasTradeSettlement(AppSession.game)) {
            when (initialTab) {
                PurchasesTab.PENDING -> viewPager.currentItem = 1
                PurchasesTab.ONGOING -> viewPager.currentItem = 2
                PurchasesTab.BARGAINS -> viewPager.currentItem = 3
                PurchasesTab.UNSPECIFIED -> {
                    val userId = AppSession.userId
                    val n = NotificationService.notifications
                    // Tab 1 is chosen only when retrievals wait and the history tab has no offers
                    // or payments to show. Otherwise the selection from super stays.
                    if (n.pendingRetrieval(userId) > 0 && n.buyerTradeOffers(userId) == 0 && n.buyerPendingPayments(userId) == 0) {
                        viewPager.currentItem = 1
                    }
                }
                else -> {
                }
            }
        } else {
            when (initialTab) {
                PurchasesTab.RETRIEVAL -> viewPager.currentItem = 1
                PurchasesTab.BARGAINS -> viewPager.currentItem = 2
                PurchasesTab.UNSPECIFIED -> {
                    val userId = AppSession.userId
                    val n = NotificationService.notifications
                    if (n.retrievalTrades(userId) > 0 && n.buyerTradeOffers(userId) == 0 && n.buyerPendingPayments(userId) == 0) {
                        viewPager.currentItem = 1
                    }
                }
                else -> {
                }
            }
        }
    }

    companion object {
        fun createIntent(context: Context, singleGameMode: Boolean = false, game: String? = null, search: String = "", payId: String = "", tab: PurchasesTab = PurchasesTab.HISTORY): Intent {
            return Intent(context, PurchasesActivity::class.java).apply {
                // Switching the session game here happens before the activity starts, so its tabs
                // and indices follow the new game. A game that findGame cannot resolve leaves the
                // current game unchanged.
                if (game != null && game != AppSession.game) {
                    GameNotifier.findGame(game)?.let { AppSession.switchGame(it) }
                }
                putExtra("sg", singleGameMode)
                putExtra("s", search)
                putExtra("p", payId)
                putExtra("t", tab)
            }
        }

        /**
         * No game is passed here, so the current session game is kept.
         */
        fun launch(launchable: ActivityLaunchable, singleGameMode: Boolean = false, tab: PurchasesTab = PurchasesTab.HISTORY) {
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, singleGameMode, tab = tab), null)
        }
    }
}
