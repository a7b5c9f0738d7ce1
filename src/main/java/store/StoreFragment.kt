/*
 * Builds the store's tabbed screen from per-game settings and server checks, and moves the user to
 * the tab that has new notifications. Each page is a PageInfo that first reuses a child fragment
 * already held under its view-pager tag and id, and otherwise creates one through a router.
 * createOrFindPagesInfo decides which pages appear and in what order. The flags hasAutoShelf and
 * hasShelfPackage are updated by coroutines in testAutoModeSellOrders and testPermission, which
 * rebuild the adapter's pages when a flag changes. onShown, onGameSwitched and onLoggedIn re-run
 * these checks, and the scrollTo methods find pages by id rather than by position.
 */
package store

import android.os.SystemClock
import androidx.core.os.bundleOf
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage as PageInfo
import com.netease.buff.core.model.jumper.DeliveryParams
import com.netease.buff.core.model.jumper.MyListingParams
import com.netease.buff.core.network.MessageResult
import app.listing.router.BargainRouter
import com.netease.buff.core.router.MelnoTecRouter
import app.listing.router.ProfileRouter
import com.netease.buff.core.router.StoreRouter
import router.ShelfRouter
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.notification.view.NotificationNewIndicatorView
import notification.NotificationCenter
import app.market.request.SellingOrdersModeRequest
import app.endpoints.OkResult
import features.AppFeatureFlags
import setting.GameSettingsHelper
import statusbar.StatusBarHelper
import fragments.BackPressHandler
import delegates.ViewProperties
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.account.network.SwitchSettings
import util.dpToPx
import utils.fragmentTag
import extensions.onClick
import extensions.runInBackground
import extensions.show

class StoreFragment: AbstractTabsFragment(), BackPressHandler {

    companion object {

        /**
         * Stores the encoded listing params under key "l", which listingArg reads back; a null
         * argument stores a null string.
         */
        fun newInstance(listingArg: MyListingParams?): StoreFragment {
            return StoreFragment().apply {
                arguments = bundleOf(
                        "l" to listingArg?.encode()
                )
            }
        }
    }

    /**
     * The string may be null when newInstance got no params, and it is passed to parse unchanged.
     */
    private val listingArg: MyListingParams? by ViewProperties.fragmentLazy(this) { arguments?.getString("l").let { arg -> MyListingParams.parse(arg) } }

    override val toolbarOverlapSize: Int by ViewProperties.fragmentLazy(this) { resources.dpToPx(0) }

    /**
     * Elapsed-realtime time of the last checkNotificationTabs run, used by checkNotifications to
     * throttle it.
     */
    private var lastNotificationCheckTime = 0L

    /**
     * Each page looks up fragmentTag(R.id.viewPager, id) first, so a fragment restored by the
     * child fragment manager is reused instead of duplicated. The id given here must match the id
     * in that tag and the ids tested in initializeNewIndicator and the scrollTo methods.
     */
    private val pageShelfManual: PageInfo by ViewProperties.fragmentLazy(this) {
        PageInfo(fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 0L)) as BaseFragment? ?: {
            ShelfRouter.createTabsFragment(listingArg)
        }.invoke(), title = getString(R.string.store_title_shelf_manual), id = 0L)
    }

    private val pageShelfAuto: PageInfo by ViewProperties.fragmentLazy(this) {
        PageInfo(fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 1L)) as BaseFragment? ?: {
            ShelfRouter.createFragment(null, ShelfRouter.Type.SELL_BACKPACK)
        }.invoke(), title = getString(R.string.store_title_shelf_auto), id = 1L)
    }

    /**
     * Starts false and is only ever set to true in this class, by testAutoModeSellOrders; a game
     * switch does not reset it.
     */
    private var hasAutoShelf = false

    private val pageShelfPackage: PageInfo by ViewProperties.fragmentLazy(this) {
        PageInfo(fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 4L)) as BaseFragment? ?: {
            MelnoTecRouter.createPackageFragment()
        }.invoke(), title = getString(R.string.store_title_shelf_package), id = 4L)
    }

    /**
     * Initial value comes from the cached per-game config; onGameSwitched re-reads it and
     * testPermission overwrites it with the synced server value.
     */
    private var hasShelfPackage = UserInfoConfigStore.isMelnoTecAllowedForGame(PersistentConfig.currentGame)

    private val pageDelivery: PageInfo by ViewProperties.fragmentLazy(this) {
        PageInfo(fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 2L)) as BaseFragment? ?: {
            StoreRouter.createDeliveryFragment()
        }.invoke(), title = getString(R.string.store_title_deliver), id = 2L)
    }

    private val pagePending: PageInfo by ViewProperties.fragmentLazy(this) {
        PageInfo(fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 5L)) as BaseFragment? ?: {
            StoreRouter.createPendingFragment()
        }.invoke(), title = getString(R.string.store_title_pending), id = 5L)
    }

    private val pageSettling: PageInfo by ViewProperties.fragmentLazy(this) {
        PageInfo(fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 6L)) as BaseFragment? ?: {
            StoreRouter.createSettlingFragment()
        }.invoke(), title = getString(R.string.store_title_settling), id = 6L)
    }

    private val pageBargains: PageInfo by ViewProperties.fragmentLazy(this) {
        PageInfo(fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 3L)) as BaseFragment? ?: {
            BargainRouter.createBargainManagementFragment()
        }.invoke(), title = getString(R.string.store_title_bargains), id = 3L)
    }

    private val pageLease: PageInfo by ViewProperties.fragmentLazy(this) {
        PageInfo(fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 7L)) as BaseFragment? ?: {
            StoreRouter.createLeaseFragment()
        }.invoke(), title = getString(R.string.store_title_lease), id = 7L)
    }

    /**
     * Order is manual shelf, lease, auto shelf, package, then pending and settling or delivery,
     * then bargains. For example, a logged-in user with rent allowed, bill orders confirmed, a
     * bargainable game and neither flag set gets ids 0, 7, 5, 6, 3.
     */
    override fun createOrFindPagesInfo(): List<PageInfo> {
        val pagesInfo = mutableListOf<PageInfo>()

        pagesInfo.add(pageShelfManual)
        // Comparing with true keeps the lease tab hidden unless the per-game value is exactly
        // true.
        if (AppFeatureFlags.isLoggedIn() && GameSettingsHelper.valueForGame(UserInfoConfigStore.allowRentConfig, PersistentConfig.currentGame) == true) {
            pagesInfo.add(pageLease)
        }
        if (hasAutoShelf) {
            pagesInfo.add(pageShelfAuto)
        }
        if (hasShelfPackage) {
            pagesInfo.add(pageShelfPackage)
        }
        // Pending and settling replace delivery, so id 2 never appears together with ids 5 and 6.
        if (UserInfoConfigStore.isBillOrderConfirmedForGame(PersistentConfig.currentGame)) {
            pagesInfo.add(pagePending)
            pagesInfo.add(pageSettling)
        } else {
            pagesInfo.add(pageDelivery)
        }
        if (PersistentConfig.appConfigOrDefault.appDataConfig.bargainableGames.contains(PersistentConfig.currentGame))  {
            pagesInfo.add(pageBargains)
        }
        return pagesInfo
    }

    override val gameSwitcher = true

    override val gameSwitcherType = SwitchGamePopupView.GameSwitcherType.STORE

    override val offscreenPageLimit = 3

    override val toolbarIconMode = 0

    /**
     * Sets up the two toolbar icons and the game-switcher badge once the lazy view setup has run.
     */
    override fun onLazyInit() {
        super.onLazyInit()

        viewToolbarIcon1.apply {
            setImageResource(R.drawable.ic_toolbar_trade_offers)
            // Assumes the host activity is MainActivity; any other host makes this cast throw.
            onClick {
                (activity as MainActivity).openTradesDrawer()
            }
            show()
        }

        viewToolbarIcon1NotificationView.apply {
            buyerTradeOffers = true
            tenantTradeOffers = true
            refreshNow()
        }

        viewToolbarIcon2.apply {
            setImageResource(R.drawable.ic_toolbar_user_store)
            onClick {
                AppFeatureFlags.requireLogin(activity) {
                    // If no user is stored after the login requirement, the tap does nothing.
                    val currentUser = PersistentConfig.user ?: return@requireLogin

                    ProfileRouter.launchUserPage(this@StoreFragment, userId = currentUser.id, game = PersistentConfig.currentGame, coroutineScope = coroutineScope)
                }
            }
            show()
        }

        // This badge counts bargains, deliveries, rent deliveries and sell orders to confirm, with
        // filterOtherGames set.
        viewToolbarGameNotificationView.apply {
            bargains = true
            delivery = true
            rentDelivery = true
            sellOrderToConfirm = true
            filterOtherGames = true

            refreshNow()
        }
    }

    /**
     * The badge setup is chosen by page id, not by position. Delivery (2) counts deliveries and
     * rent deliveries, pending (5) counts deliveries and sell orders to confirm, bargains (3)
     * counts only bargains, settling (6) turns these sources off in number mode, and any other
     * page clears all sources.
     */
    override fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) {
        val pair = adapter.pages[pos]

        if (pair.id == 2L) {
            // delivery
            view.apply {
                numberMode = true
                delivery = true
                rentDelivery = true
                bargains = false
                sellOrderToConfirm = false
                filterThisGame = true
            }
        } else if (pair.id == 5L) {
            // pending
            view.apply {
                numberMode = true
                delivery = true
                sellOrderToConfirm = true
                bargains = false
                filterThisGame = true
            }
        } else if (pair.id == 3L) {
            // bargains
            view.apply {
                numberMode = true
                delivery = false
                rentDelivery = false
                sellOrderToConfirm = false
                bargains = true
                filterThisGame = true
            }
        } else if (pair.id == 6L) {
            // settling
            view.apply {
                numberMode = true
                delivery = false
                sellOrderToConfirm = false
                bargains = false
                filterThisGame = true
            }
        }
        else {
            // others
            view.apply {
                bargains = false
                delivery = false
                rentDelivery = false
                sellOrderToConfirm = false
                filterThisGame = false
            }
        }
        view.refreshNow()
    }

    /**
     * Each time the screen is shown it runs the throttled notification check, then re-syncs the
     * bill-order and rent switches. The package-deal switch is added only when the cached
     * permission no longer matches hasShelfPackage.
     */
    override fun onShown() {
        super.onShown()
        checkNotifications()

        val keys = mutableListOf(SwitchSettings.Key.ALLOW_BILL_ORDER_CONFIRM, SwitchSettings.Key.ALLOW_RENT_LISTING)
        if (hasShelfPackage != UserInfoConfigStore.isMelnoTecAllowedForGame(PersistentConfig.currentGame)) {
            keys.add(SwitchSettings.Key.ALLOW_PACKAGE_DEAL)
        }
        testPermission(meta = keys)
        NotificationCenter.refresh()
        StatusBarHelper.setLightStatusBar(requireActivity().window, !inDarkTheme)
    }

    /**
     * The first initialisation runs both checks, with testPermission syncing all three switch keys
     * by default.
     */
    override fun onInitialized() {
        super.onInitialized()
        testAutoModeSellOrders()
        testPermission()
    }

    /**
     * Waits until the fragment is shown. It then refreshes the package flag from the cache before
     * rebuilding the pages, so the new game's tab set is correct before the server checks run.
     */
    override fun onGameSwitched() {
        runOnShown {
            hasShelfPackage = UserInfoConfigStore.isMelnoTecAllowedForGame(PersistentConfig.currentGame)
            adapter.setPages(createOrFindPagesInfo())
            testAutoModeSellOrders()
            testPermission()
        }
    }

    /**
     * With bill orders confirmed, a sell order to confirm leads to pending, otherwise received
     * bargains lead to bargains, otherwise pending. Without it, a delivery or rent delivery leads
     * to delivery, otherwise bargains, otherwise delivery.
     */
    override fun onGameSwitcherNewAreaClicked() {
        val appId = PersistentConfig.getCurrentAppId()
        // This uses the same priority as checkNotificationTabs but always ends on pending or
        // delivery when nothing is pending.
        if (UserInfoConfigStore.isBillOrderConfirmedForGame(PersistentConfig.currentGame)) {
            if (gameNotificationCount("sell_order_to_confirm") > 0)
                scrollToPending()
            else if (NotificationCenter.receivedBargainCount(PersistentConfig.currentGame) > 0)
                scrollToBargains()
            else scrollToPending()
        } else {
            if (gameNotificationCount("delivery") > 0 || gameNotificationCount("rent_delivery") > 0)
                scrollToDelivery()
            else if (NotificationCenter.receivedBargainCount(PersistentConfig.currentGame) > 0)
                scrollToBargains()
            else scrollToDelivery()
        }
    }

    /**
     * The lease tab depends on being logged in, so the page list is rebuilt once the fragment is
     * shown.
     */
    override fun onLoggedIn() {
        super.onLoggedIn()
        runOnShown {
            adapter.setPages(createOrFindPagesInfo())
        }
    }

    /**
     * Runs on the UI coroutine and sends the request through runInBackground. It skips the request
     * once the auto-shelf tab is known to exist.
     */
    private fun testAutoModeSellOrders() = launchOnUI {
        if (hasAutoShelf) return@launchOnUI

        val result = runInBackground {
            // One silent first-page request in auto mode is enough: any item at all makes the
            // auto-shelf tab appear.
            SellingOrdersModeRequest(page = 1, autoMode = true, checkGlobalCode = false)
                    .execute()
        }

        if (result is OkResult) {
            val items = result.data.ordersPage.items

            // hasAutoShelf is checked again because another run may have set it while this request
            // was suspended.
            if (items.isNotEmpty() && hasAutoShelf.not()) {
                hasAutoShelf = true
                // Pages are rebuilt only when the pager already uses this adapter, that is, once
                // the view has been set up.
                if (viewViewPager.adapter == adapter) {
                    adapter.setPages(createOrFindPagesInfo())
                }
            }
            hasAutoShelf = hasAutoShelf || items.isNotEmpty()
        }
    }

    /**
     * Does nothing when logged out. A MessageResult from the sync ends the run without changes. On
     * OkResult only the package permission for the given game is read, and a missing entry leaves
     * hasShelfPackage as it is.
     */
    private fun testPermission(game: String = PersistentConfig.currentGame, meta: List<SwitchSettings.Key> = mutableListOf(SwitchSettings.Key.ALLOW_PACKAGE_DEAL, SwitchSettings.Key.ALLOW_BILL_ORDER_CONFIRM, SwitchSettings.Key.ALLOW_RENT_LISTING)) = launchOnUI {
        if (AppFeatureFlags.isLoggedIn().not()) return@launchOnUI

        val result = SwitchSettings.syncer.sync(*meta.toTypedArray())
        if (result is MessageResult) {
            return@launchOnUI
        }

        if (result is OkResult) {
            val permission = result.data.data.userMeta.allowMelnoTec[game]
            // Rebuilding only on a real change avoids resetting the adapter when the server agrees
            // with the cache.
            if (permission != null && permission != hasShelfPackage) {
                hasShelfPackage = permission
                if (viewViewPager.adapter == adapter) {
                    adapter.setPages(createOrFindPagesInfo())
                }
            }
        }
    }

    private fun checkNotifications() {
        val now = SystemClock.elapsedRealtime()
        // re-check the notification tabs at most once every 20 seconds
        if (now - lastNotificationCheckTime > 20000L) {
            checkNotificationTabs()
            lastNotificationCheckTime = now
        }
    }

    /**
     * Priority runs from sell orders to confirm to pending, then deliveries or rent deliveries to
     * delivery, then bargains. Each step scrolls only if its page is in the current list. When the
     * page is missing, the search falls through to the next kind, except for bargains, where it
     * just stops.
     */
    private fun checkNotificationTabs() {
        val appId = PersistentConfig.getCurrentAppId()
        if (gameNotificationCount("sell_order_to_confirm") > 0) {
            if (pageIds().contains(5L)) {
                scrollToPending()
                return
            }
        }

        val deliveryListNotif = listOf(gameNotificationCount("delivery"),
                gameNotificationCount("rent_delivery"))
        if (deliveryListNotif.any { it > 0 }) {
            if (pageIds().contains(2L)) {
                scrollToDelivery()
                return
            }
        }

        if (NotificationCenter.receivedBargainCount(PersistentConfig.currentGame) > 0) {
            if (pageIds().contains(3L).not()) {
                return
            }

            scrollToBargains()
            return
        }
    }

    /** New notifications of [kind] (notification kind `<game>:<kind>`) of the current game. */
    private fun gameNotificationCount(kind: String): Int =
        NotificationCenter.counts["${PersistentConfig.currentGame}:$kind"] ?: 0

    /**
     * Ids follow the adapter's current page order, so membership checks reflect the tabs actually
     * shown.
     */
    private fun pageIds(): List<Long> {
        return adapter.pages.map { it.id }
    }

    /**
     * Passes the back press to the visible child only when that child handles back presses and is
     * still added; otherwise it reports the press as not consumed.
     */
    override fun onBackPressed(): Boolean {
        if (isAdded && viewViewPager.childCount != 0) {
            val currentFragment = adapter.findFragment(childFragmentManager, viewViewPager, viewViewPager.currentItem)
            return if (currentFragment is BackPressHandler && currentFragment.isAdded) currentFragment.onBackPressed() else false
        }
        return false
    }

    /**
     * runOnResume plus post defer the page change until the fragment is resumed and the pager has
     * a queued frame. indexOfFirst gives -1 when no bargains page exists.
     */
    fun scrollToBargains() {
        runOnResume {
            viewViewPager.post {
                if (finishing) return@post
                val index = adapter.pages.indexOfFirst { it.id == 3L}
                viewViewPager.currentItem = index
            }
        }
    }

    /**
     * It also switches the delivery fragment's inner tab to the item id parsed from deliveryArg.
     * This requires that fragment to implement StoreRouter.TabSwitcher, and reading pageDelivery
     * may create the page if it was not yet built.
     */
    fun scrollToDelivery(deliveryArg: String? = null) {
        runOnResume {
            viewViewPager.post {
                if (finishing) return@post
                val index = adapter.pages.indexOfFirst { it.id == 2L}
                viewViewPager.currentItem = index
                (pageDelivery.fragment as StoreRouter.TabSwitcher).switchTab(DeliveryParams.fromArg(deliveryArg)?.item?.id)
            }
        }
    }

    /**
     * Moves to the manual shelf page, id 0, which createOrFindPagesInfo always adds first.
     */
    fun scrollToSellTab() {
        runOnResume {
            viewViewPager.post {
                viewViewPager.currentItem = adapter.pages.indexOfFirst { it.id == 0L }
            }
        }
    }

    /**
     * Id 5 exists only when bill orders are confirmed for the current game; otherwise indexOfFirst
     * gives -1.
     */
    fun scrollToPending() {
        runOnResume {
            viewViewPager.post {
                if (finishing) return@post
                viewViewPager.currentItem = adapter.pages.indexOfFirst { it.id == 5L }
            }
        }
    }
}
