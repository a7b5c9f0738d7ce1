/*
 * Shows a tab pager of deliveries with a selling tab (id 1) and a renting tab (id 2) that appears
 * only when renting is enabled for the current game; other code can select a tab through
 * switchTab. Each page fragment is created lazily and reuses any fragment the child fragment
 * manager already holds under that id's pager tag. Login and game switches rebuild the page list
 * and toolbar, because both depend on the per-game rent setting. On first init and whenever the
 * fragment is shown, notification counts pick the tab to open, and a pending switchTab request
 * suppresses the next automatic pick.
 */
package ui.delivery

import android.os.SystemClock
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.netease.buff.core.router.StoreRouter
import resources.ResourceIds
import app.userinfo.config.UserInfoConfigStore
import appcontext.AppContextHolder
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.model.jumper.DeliveryParams
import com.netease.buff.notification.view.NotificationNewIndicatorView
import com.netease.buff.widget.view.TabItemView
import delegates.fragmentLazy
import order.OrderType
import notification.NotificationCenter
import com.netease.buff.R
import extensions.hide
import util.lazyValue
import extensions.pagerFragmentTag
import util.pixel
import extensions.show

class DeliveryTabsFragment : AbstractTabsFragment(), StoreRouter.TabSwitcher {

    override val allowGoTop: Boolean
        get() = true

    /**
     * Set by switchTab; if it is non-blank when the fragment is next shown, the automatic tab pick
     * is skipped once and the field is cleared.
     */
    private var pendingDeliveryId: String? = null

    /**
     * Looking up the pager tag for id 1 reuses a fragment the child fragment manager restored
     * instead of adding a duplicate; the id must match the ids checked in initializeNewIndicator
     * and switchTab.
     */
    private val sellingPageDelegate = fragmentLazy(this) {
        val title = getString(R.string.selling)
        val fragment = childFragmentManager.findFragmentByTag(pagerFragmentTag(ResourceIds.tabsViewPager, 1L)) as BaseFragment?
            ?: StoreRouter.createDeliveryFragment(OrderType.SELL)
        TabPage(fragment, title, 1L)
    }

    val sellingPage by sellingPageDelegate

    /**
     * Same lookup as the selling page but under id 2, which the renting branch of switchTab and
     * the rent indicator rely on.
     */
    private val rentingPageDelegate = fragmentLazy(this) {
        val title = getString(R.string.renting)
        val fragment = childFragmentManager.findFragmentByTag(pagerFragmentTag(ResourceIds.tabsViewPager, 2L)) as BaseFragment?
            ?: StoreRouter.createDeliveryFragment(OrderType.RENT)
        TabPage(fragment, title, 2L)
    }

    val rentingPage by rentingPageDelegate

    /**
     * Never reassigned in this class, so the toolbar icon mode stays 0.
     */
    private var iconMode = 0

    override val toolbarIconMode: Int
        get() = iconMode

    private fun updateLayout() {
        viewToolbar.statusBar = false

        titleView.updateLayoutParams {
            height = tabExpectedSize
        }
        viewToolbar.setIcon(0)
        viewTabs.scale = 1f
        viewTabs.textSize = 14f
        viewTabs.showStripe = true
        viewTabs.updateLayoutParams {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The `== true` comparison treats a null result as disabled; the toolbar shows under the
        // same condition that adds the renting tab.
        if (UserInfoConfigStore.allowRentConfig.isEnabledFor(PersistentConfig.currentGame) == true) {
            viewToolbar.show()
        } else {
            viewToolbar.hide()
        }
    }

    override fun onLoggedIn() {
        super.onLoggedIn()
        // The rent setting may differ for the newly logged-in user, so pages and layout are
        // rebuilt together.
        runOnShown {
            adapter.setPages(createOrFindPagesInfo())
            updateLayout()
        }
    }

    override fun onGameSwitched() {
        super.onGameSwitched()
        // The rent flag is read for PersistentConfig.currentGame, so switching games can add or
        // remove the renting tab.
        runOnShown {
            adapter.setPages(createOrFindPagesInfo())
            updateLayout()
        }
    }

    /**
     * Starts at 0, so the first check runs as soon as elapsedRealtime exceeds 20 000 ms.
     */
    private var lastNotifyCheckTime: Long = 0L

    /** New deliveries of [kind] (notification kind `<game>:<kind>`) of [game], or of every game when null. */
    private fun deliveryCount(kind: String, game: String? = null): Int =
        NotificationCenter.counts.filterKeys { if (game != null) it == "$game:$kind" else it.endsWith(":$kind") }.values.sum()

    private fun switchToNotifiedTab() {
        // A pending jump to a specific delivery tab skips the automatic switch once
        if (!pendingDeliveryId.isNullOrBlank()) {
            pendingDeliveryId = null
            return
        }
        val checkStartTime = SystemClock.elapsedRealtime()
        // Throttles the notification-based switch to at most once per 20 s; calls inside that
        // window leave the current tab alone.
        if (checkStartTime - lastNotifyCheckTime > 20_000L) {
            if (deliveryCount("delivery", PersistentConfig.currentGame) > 0) {
                viewViewPager.currentItem = 0
            } else if (deliveryCount("rent_delivery", PersistentConfig.currentGame) > 0) {
                viewViewPager.currentItem = 1
            }

            // Updated only when a check actually ran, so the window is measured from the last real
            // check.
            lastNotifyCheckTime = checkStartTime
        }
    }

    override fun createOrFindPagesInfo(): List<TabPage> {
        // Selling is always added first, which makes index 0 the selling tab for the index-based
        // switches in switchToNotifiedTab and onLazyInit.
        return ArrayList<TabPage>(2).apply {
            add(sellingPage)
            if (UserInfoConfigStore.allowRentConfig.isEnabledFor(PersistentConfig.currentGame) == true) {
                add(rentingPage)
            }
        }
    }

    override fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) {
        super.initializeNewIndicator(pos, view)
        val page = adapter.pages[pos]
        view.numberMode = true
        // The page id decides which notification kind the badge counts, and filterThisGame limits
        // the badge to the current game.
        when (page.id) {
            1L -> view.delivery = true
            2L -> view.rentDelivery = true
        }
        view.filterThisGame = true
        view.refreshNow()
    }

    override fun onShown() {
        super.onShown()
        switchToNotifiedTab()
    }

    override fun onLazyInit() {
        super.onLazyInit()
        updateLayout()
        // With no game given, every key ending in ":delivery" counts, so keys "a:delivery"=2 and
        // "b:delivery"=1 give 3; the colon keeps "x:rent_delivery" out of that sum.
        val hasNewSelling = deliveryCount("delivery") > 0
        if (hasNewSelling) {
            // Posted to the view's message queue so the pager switch happens after the current
            // work on the UI thread.
            viewTabs.post {
                viewViewPager.currentItem = 0
            }
        } else {
            val hasNewRenting = deliveryCount("rent_delivery") > 0
            if (hasNewRenting) {
                viewTabs.post {
                    viewViewPager.currentItem = 1
                }
            }
        }
    }

    override fun switchTab(deliveryId: String?) {
        runOnShown {
            viewViewPager.post {
                if (finishing) return@post
                // Stored before the id is checked, so any non-blank id, even one matching no
                // DeliveryType, suppresses the next automatic pick.
                pendingDeliveryId = deliveryId
                if (deliveryId == null) return@post
                val delivery = DeliveryParams.DeliveryType.values().firstOrNull {
                    return@firstOrNull it.id == deliveryId
                } ?: return@post

                val viewPager = viewViewPager
                for ((index, tab) in adapter.pages.withIndex()) {
                    val matches = when (delivery) {
                        // When renting is disabled there is no renting tab, so a RENT request
                        // falls back to the selling tab with id 1.
                        DeliveryParams.DeliveryType.RENT ->
                            if (UserInfoConfigStore.allowRentConfig.isEnabledFor(PersistentConfig.currentGame) == true) {
                                tab.id == 2L
                            } else {
                                tab.id == 1L
                            }
                        DeliveryParams.DeliveryType.SELL -> tab.id == 1L
                    }
                    if (matches) {
                        viewPager.currentItem = index
                        return@post
                    }
                }
                viewPager.currentItem = -1
            }
        }
    }

    companion object {
        /**
         * Measured once on first read from the application context's resources and then shared by
         * every instance through tabExpectedSize.
         */
        private val tabSizeLazy = lazyValue {
            val resources = AppContextHolder.get().resources
            TabItemView.measureHeight(resources, resources.pixel(14))
        }

        val tabExpectedSize: Int
            get() = tabSizeLazy.value
    }
}
