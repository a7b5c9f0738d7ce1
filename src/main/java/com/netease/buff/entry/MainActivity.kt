/*
 * Hosts the main screen: five tab pages, each in its own container, a bottom navigation that picks
 * between them, and a side drawer with trades. Companion launchers encode the wanted page as an
 * intent action plus extras. On creation, initViews decodes that action once, or else restores the
 * tab cached by the previous instance's onDestroy. A tab selection flows from the bottom
 * navigation listener through selectTab and switchContainer, which animate the containers and then
 * attach the fragment; the attach waits for onResumeFragments when the activity is not resumed.
 * Around this, onCreate and onResumeFragments start delayed or throttled background work for
 * config, switches, push, filter config, announcements and user and store data.
 */
package com.netease.buff.entry

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appcontext.AppContextHolder.appContext
import app.backpack.BackpackContainerFragment as BackpackFragment
import qe.AppSession
import base.BaseActivity
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.model.jumper.InventoryParams
import com.netease.buff.core.model.jumper.MyListingParams
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.core.router.MarketGoodsRouter
import notification.NotificationCenter
import com.netease.buff.market.network.response.FilterConfigResponse
import ui.dialog.DialogBuilderHelper as AlertBuilder
import kotlinx.coroutines.delay
import timing.Timing
import com.netease.buff.databinding.ActivityMainBinding
import com.netease.buff.databinding.TradesViewBinding
import events.EventCenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.Lifecycle
import features.FeatureSwitchStore
import filter.FilterConfigLoader
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import com.netease.buff.market.activity.market.MarketTabsFragment as MarketFragment
import news.NewsFragment
import prompt.dialog.PromptDialog
import prompt.showPromptDialog
import push.PushManager
import app.push.PushService
import request.FilterConfigRequest
import app.resources.ColorRes
import res.StringRes
import app.listing.router.TradeLauncher
import store.StoreFragment as SellingFragment
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.account.network.UserRequest
import statusbar.StatusBar
import tab.TabPageListener
import toggle.SwitchStates
import tracking.Tracker
import app.usercenter.UserFragment
import sv.ValueProvider
import utils.fadeIn
import utils.fadeOut
import extensions.isDisplayed
import extensions.launchOnMain
import utils.launchOnScope
import utils.launchOnWorkers
import utils.onWorkers
import extensions.resolveColor
import utils.runAfterLayout
import extensions.show
import widget.BottomBarAnimator
import app.ui2.ScrollToTop as GoTopHandler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Main activity hosting the tab page fragments, the bottom navigation and the trades drawer.
 *
 * One tab page is shown at a time; switching tabs swaps the visible container.
 */
class MainActivity : BuffActivity() {
    /**
     * Each value string is the tab's index as text, in the same order as tabPages and containers;
     * switchToTab finds the entry by comparing it with currentTabIndex.toString().
     */
    enum class Tab(override val value: String): ValueProvider {
        TAB_MARKET("0"),
        TAB_NEWS("1"),
        TAB_BACKPACK("2"),
        TAB_SELLING("3"),
        TAB_USER("4"),
        ;
    }

    companion object Launcher {
        /**
         * onDestroy writes currentTabIndex here, and initViews reads it when no intent action
         * picked a tab. It is built with 7 * 1000L, so 7000 is passed to Timing.ExpiringValue.
         * Because it lives in the companion, it outlives each activity instance.
         */
        private var tabSwitchCache = Timing.ExpiringValue<Int>(7 * 1000L)

        /**
         * 60 * 60 * 1000L is 3,600,000 ms, one hour; onCreate runs refreshOnLaunch through its
         * execute.
         */
        val refreshThrottle = Timing.Throttle(60 * 60 * 1000L)

        /**
         * Built from this class's canonical name plus a suffix. It is sent only through
         * LocalBroadcastManager, so only receivers in this process, such as launchReceiver, see
         * it.
         */
        private val ACTION_OPEN_TRADE_CENTER = "${MainActivity::class.java.canonicalName}.OPEN_TRADE_CENTER"

        /**
         * Any MainActivity between its onCreate and onDestroy opens its trades drawer in response;
         * with none registered, the broadcast has no effect.
         */
        fun sendOpenTradeCenterBroadcast() {
            LocalBroadcastManager.getInstance(appContext()).sendBroadcast(Intent(ACTION_OPEN_TRADE_CENTER))
        }

        /**
         * The extra is written only when a value is given. initViews reads it with a default of
         * true, so omitting it allows restoring the cached tab, while passing false forces the
         * home tab.
         */
        fun startMainWithAutoSwitch(activity: BaseActivity, code: Int? = null, enableAutoSwitchTab: Boolean? = null) {
            val intent = Intent(activity, MainActivity::class.java)
            if (enableAutoSwitchTab != null) {
                intent.putExtra("enable_auto_switch_tab", enableAutoSwitchTab)
            }
            activity.startLaunchableActivity(intent, code)
        }

        /**
         * Each launcher below sets an action string that initViews matches in its when; an action
         * it does not list falls through to the cached-tab logic. code is passed straight to
         * startLaunchableActivity.
         */
        fun startMarket(activity: BaseActivity, code: Int?) {
            activity.startLaunchableActivity(Intent(activity, MainActivity::class.java).apply { action = "MARKET" }, code)
        }

        fun startDiscovery(activity: BaseActivity, code: Int?, params: String?) {
            val intent = Intent(activity, MainActivity::class.java).apply {
                action = "DISCOVERY"
                if (params != null) {
                    putExtra("params", params)
                }
            }
            activity.startLaunchableActivity(intent, code)
        }

        /**
         * The search text goes under the search extra, which initViews hands to
         * showBackpackSearch.
         */
        fun startBackpack(activity: BaseActivity, code: Int?, searchText: String?) {
            val intent = Intent(activity, MainActivity::class.java).apply {
                action = "BACKPACK"
                if (searchText != null) {
                    putExtra("search", searchText)
                }
            }
            activity.startLaunchableActivity(intent, code)
        }

        /**
         * params is encoded into the params extra, and backpackFragmentLazy decodes it with
         * InventoryParams.fromIntent only for the INVENTORY action. The search extra becomes the
         * argument of showInventory.
         */
        fun startInventory(activity: BaseActivity, code: Int?, searchText: String?, params: InventoryParams?) {
            val intent = Intent(activity, MainActivity::class.java).apply {
                action = "INVENTORY"
                if (searchText != null) {
                    putExtra("search", searchText)
                }
                if (params != null) {
                    putExtra("params", params.encode())
                }
            }
            activity.startLaunchableActivity(intent, code)
        }

        /**
         * initViews opens the trades drawer for this action but still restores a tab, because that
         * branch resets intentHandled.
         */
        fun startTradeCenter(activity: BaseActivity, code: Int?) {
            activity.startLaunchableActivity(Intent(activity, MainActivity::class.java).apply { action = "TRADE_CENTER" }, code)
        }

        /**
         * The encoded params are read back by storeFragmentLazy, and only for the MY_LISTING
         * action.
         */
        fun startMyListing(activity: BaseActivity, code: Int?, params: MyListingParams?) {
            val intent = Intent(activity, MainActivity::class.java).apply {
                action = "MY_LISTING"
                if (params != null) {
                    putExtra("params", params.encode())
                }
            }
            activity.startLaunchableActivity(intent, code)
        }

        fun startOngoing(activity: BaseActivity, code: Int?) {
            activity.startLaunchableActivity(Intent(activity, MainActivity::class.java).apply { action = "ONGOING" }, code)
        }

        fun startPending(activity: BaseActivity, code: Int?) {
            activity.startLaunchableActivity(Intent(activity, MainActivity::class.java).apply { action = "PENDING" }, code)
        }

        fun startDelivery(activity: BaseActivity, code: Int?) {
            activity.startLaunchableActivity(Intent(activity, MainActivity::class.java).apply { action = "DELIVERY" }, code)
        }

        fun startReceivedBargains(activity: BaseActivity, code: Int?) {
            activity.startLaunchableActivity(Intent(activity, MainActivity::class.java).apply { action = "RECEIVED_BARGAINS" }, code)
        }

        fun startUserCenter(activity: BaseActivity, code: Int?) {
            activity.startLaunchableActivity(Intent(activity, MainActivity::class.java).apply { action = "USER_CENTER" }, code)
        }

        /**
         * Shared across instances. The next onCreate shows a non-blank value in a dialog and
         * clears it either way, so each value is shown at most once.
         */
        private var pendingSearch: String? = null

        fun setPendingSearchFromLauncher(search: String?) {
            pendingSearch = search
        }
    }

    override val themeRes = StringRes.mainPageName

    /**
     * Looks up the fragment using the container id as a tag, the same tag attachFragment adds it
     * with. After a recreation the restored fragment is therefore reused instead of a second one
     * being added. Evaluating it reads binding, so it must not run before initViews.
     */
    private val marketFragmentLazy = lazy {
        supportFragmentManager.findFragmentByTag(binding.marketContainer.id.toString()) as? MarketFragment ?: MarketFragment.newInstance()
    }

    private val newsFragmentLazy = lazy {
        supportFragmentManager.findFragmentByTag(binding.newsContainer.id.toString()) as? NewsFragment ?: NewsFragment.newInstance()
    }

    /**
     * Intent params are decoded only for an INVENTORY action, and are only used when no restored
     * fragment is found.
     */
    private val backpackFragmentLazy = lazy {
        val params: InventoryParams? = intent?.let { intent ->
            if (intent.action == "INVENTORY") {
                InventoryParams.fromIntent(intent, "params")
            } else {
                null
            }
        }
        supportFragmentManager.findFragmentByTag(binding.backpackContainer.id.toString()) as? BackpackFragment ?: BackpackFragment.newInstance(params)
    }

    /**
     * Same lookup as the other tabs; MY_LISTING params reach only a newly created fragment.
     */
    private val storeFragmentLazy = lazy {
        val params: MyListingParams? = intent?.let { intent ->
            if (intent.action == "MY_LISTING") {
                MyListingParams.fromIntent(intent, "params")
            } else {
                null
            }
        }
        supportFragmentManager.findFragmentByTag(binding.storeContainer.id.toString()) as? SellingFragment ?: SellingFragment.newInstance(params)
    }

    private val userFragmentLazy = lazy {
        supportFragmentManager.findFragmentByTag(binding.userFragmentContainer.id.toString()) as? UserFragment ?: UserFragment.newInstance()
    }

    private fun getMarketFragment(): MarketFragment = marketFragmentLazy.value

    private fun getNewsFragment(): NewsFragment = newsFragmentLazy.value

    private fun getBackpackFragment(): BackpackFragment = backpackFragmentLazy.value

    private fun getStoreFragment(): SellingFragment = storeFragmentLazy.value

    private fun getUserFragment(): UserFragment = userFragmentLazy.value

    private lateinit var binding: ActivityMainBinding

    /**
     * The order (market, news, backpack, store, user) must match containers and the bottom
     * navigation's child order, because one position indexes all three.
     */
    private val tabPages by lazy {
       listOf<BaseFragment>(getMarketFragment())
          .toMutableList()
          .let {
          it.add(getNewsFragment())
          it.add(getBackpackFragment())
          it.add(getStoreFragment())
          it.add(getUserFragment())
          it.toList()
       }
    }

    /**
     * Parallel to tabPages: containers[i] hosts tabPages[i].
     */
    private val containers by lazy {
        listOf(binding.marketContainer)
            .toMutableList()
            .let {
                it.add(binding.newsContainer)
                it.add(binding.backpackContainer)
                it.add(binding.storeContainer)
                it.add(binding.userFragmentContainer)
                it.toList()
        }
    }

    /**
     * Index of the last selected tab, cached when the activity is destroyed.
     */
    private var currentTabIndex: Int = 0

    /**
     * Holds attach actions that attachFragment queues while the activity is below RESUMED;
     * onResumeFragments runs them in order and then clears the list.
     */
    private  var pendingTabActions = mutableListOf<() -> Unit>()

    /**
     * Resolved once on first use. switchContainer paints a container with this color while that
     * container fades.
     */
    private val tabSelectedColorLazy = lazy {
        resolveColor(ColorRes.pageBackground)
    }

    /**
     * Registered with EventCenter in onCreate and unregistered in onDestroy; the lazy gives both
     * calls the same instance.
     */
    private val notificationHelperLazy = lazy {
        ActivityCallback(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns on edge-to-edge layout; the insets listener in initViews then pads the container's
        // left and right sides itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Reset for each instance so that ensurePushService, on the first resume, can start the
        // push service for this activity.
        pushServiceStarted = false

        // The throttle lives in the companion, so across instances the launch config is
        // re-requested only as often as refreshThrottle lets execute run.
        refreshThrottle.execute {
            refreshOnLaunch()
        }

        StatusBar.setup(this)

        // Must run before anything that reads binding or the fragment lazies.
        initViews()

        EventCenter.register(getNotificationHelper())

        // The receiver is a property initialized at construction, so it already exists here;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(launchReceiver, IntentFilter(ACTION_OPEN_TRADE_CENTER))

        pendingSearch?.also {
            if (it.isNotBlank()) {
                AlertBuilder.create(activity).setTitle(StringRes.noticeTitle).setMessage(it)
                    .setPositiveButton(StringRes.noticeConfirm, null).setCancelable(false).show()
            }
        }
        // Cleared even when blank so nothing carries over to a later instance.
        pendingSearch = null

        // Both maps are cleared first so a previous user's switches do not survive; without a
        // current user, the app config's defaults fill them.
        SwitchStates.apply {
            switches.clear()
            switches.putAll(AppSession.currentUser?.switches ?: AppSession.appConfig.current.defaultSwitches)
            extraSwitches.clear()
            extraSwitches.putAll(AppSession.currentUser?.extraSwitches ?: AppSession.appConfig.current.defaultExtraSwitches)
        }

        Tracker.setUserId(AppSession.user?.id)

        showUpdatePrompt()

        // Runs only with a session and when the config enables it; the check itself runs on a
        // worker.
        if (AppSession.session != null && AppSession.appConfig.current.notificationCheckEnabled) {
            launchOnWorkers {
                checkNotificationFlags()
            }
        }

        // Push binding waits for a main-thread coroutine and requires a session.
        launchOnMain {
            if (AppSession.session != null) {
                PushManager.bind(this@MainActivity)
            }
        }
    }

    private fun initViews() {
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Only left and right padding come from the system bars, and the existing top and bottom
        // padding are kept. The insets are returned unconsumed, so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.container) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val container = binding.container
            container.setPadding(systemBars.left, container.paddingTop, systemBars.right, container.paddingBottom)
            insets
        }

        binding.bottomNavigation.setTabClickListener(object : BottomNavigationView.TabSelectionListener {
            // A plain selection switches tabs without the same-tab logic below.
            override fun onTabSelected(position: Int) {
                selectTab(position)
            }

            override fun onTabClicked(position: Int) {
                // Scans the bottom navigation for its selected child to learn the current tab; -1
                // means none is selected.
                var selectedIndex = -1
                for (i in 0 until binding.bottomNavigation.childCount) {
                    if (binding.bottomNavigation.getChildAt(i).isSelected) {
                        selectedIndex = i
                        break
                    }
                }
                // Tapping the tab already shown acts only on market and news pages that implement
                // GoTopHandler. If the page is not ready, nothing happens; at the top it
                // refreshes; otherwise it scrolls up. Tapping any other tab switches to it.
                if (selectedIndex == position) {
                    val page = tabPages[position]
                    if (page is MarketFragment || page is NewsFragment) {
                        val handler = page as? GoTopHandler ?: return
                        if (!handler.isGoTopActionReady()) return
                        if (handler.isAlreadyAtTop()) {
                            handler.refreshAtTop()
                        } else {
                            handler.goTop()
                        }
                    }
                } else {
                    selectTab(position)
                }
            }

            // Same as onTabClicked, except that a page not at the top gets goTopWithRefresh
            // instead of goTop.
            override fun onTabReselected(position: Int) {
                var selectedIndex = -1
                for (i in 0 until binding.bottomNavigation.childCount) {
                    if (binding.bottomNavigation.getChildAt(i).isSelected) {
                        selectedIndex = i
                        break
                    }
                }
                if (selectedIndex == position) {
                    val page = tabPages[position]
                    if (page is MarketFragment || page is NewsFragment) {
                        val handler = page as? GoTopHandler ?: return
                        if (!handler.isGoTopActionReady()) return
                        if (handler.isAlreadyAtTop()) {
                            handler.refreshAtTop()
                        } else {
                            handler.goTopWithRefresh()
                        }
                    }
                } else {
                    selectTab(position)
                }
            }
        })

        with(binding.drawerLayout) {
            val observer = viewTreeObserver
            observer.addOnPreDrawListener(PreDrawLayoutListener(this, observer, this, true, this@MainActivity))
        }

        TradesViewBinding.bind(binding.tradesView).apply {
            // The top bar's drawer button closes the drawer at Gravity.END.
            topBar.setOnDrawerClickListener {
                binding.drawerLayout.closeDrawer(Gravity.END)
            }
        }
        binding.tradesView.init()

        // intentHandled is set for any non-null intent and reset by the else branch and the trade
        // center branch, so those actions fall through to restoring the tab.
        var intentHandled = false
        intent?.let {
            intentHandled = true
            // For example, action PENDING calls selectMessageTab and posts scrollToPending, while
            // a null or unknown action reaches else and the tab is restored below.
            when(it.action) {
                "MARKET" -> showMarketTab()
                "DISCOVERY" -> showDiscoverySearch(getIntent().getStringExtra("params"))
                "BACKPACK" -> showBackpackSearch(getIntent().getStringExtra("search"))
                "INVENTORY" -> showInventory(getIntent().getStringExtra("search"))
                "FAST_SUPPLY" -> showFastSupply()
                "TRADE_CENTER" -> {
                    binding.drawerLayout.openDrawer(binding.tradesView)
                    intentHandled = false
                }
                "MY_LISTING" -> showMyListing()
                "ONGOING" -> showOngoingTab()
                "USER_CENTER" -> showUserTab()
                "PENDING" -> showPendingTab()
                "DELIVERY" -> showDeliveryTab()
                "RECEIVED_BARGAINS" -> showReceivedBargains()
                else -> intentHandled = false
            }
        }
        // For example, when tabSwitchCache.get() returns 2, selectInventoryTab is called. A value
        // of 0, null or anything else leaves autoSwitch false and selects the home tab, as does an
        // enable_auto_switch_tab extra of false.
        if (!intentHandled) {
            var autoSwitch = false
            intent?.let {
                if (it.getBooleanExtra("enable_auto_switch_tab", true)) {
                    autoSwitch = true
                    when (tabSwitchCache.get()) {
                        1 -> binding.bottomNavigation.selectDiscoveryTab()
                        2 -> binding.bottomNavigation.selectInventoryTab()
                        3 -> binding.bottomNavigation.selectMessageTab()
                        4 -> binding.bottomNavigation.selectNotificationTab()
                        else -> autoSwitch = false
                    }
                }
            }
            if (!autoSwitch) {
                binding.bottomNavigation.selectHomeTab()
            }
        }

        // updateUserDelayed waits 3 s and scheduleDelayedUpdate waits 6 s in lifecycleScope, so
        // both are dropped if the activity is destroyed first; updateFilterConfig starts at once
        // on a worker.
        updateUserDelayed()
        scheduleDelayedUpdate()
        updateFilterConfig()

        // The switch sync in pushInit starts 3 s after creation; the stats and secondary loads
        // below use the same delay.
        schedule(3000L) {
            pushInit()
        }

        scheduleStatsLoad()

        scheduleSecondaryLoad()
    }

    /**
     * Called once the user is available. It refreshes push and, when the feature switch allows,
     * seeds the user request and syncs switches.
     */
    override fun onUserReady() {
        super.onUserReady()
        PushManager.refresh()
        updateUserState()
    }

    private var announcementShown = false

    /**
     * Long.MIN_VALUE makes the first check pass: MIN_VALUE + 360000 is still far below any
     * elapsedRealtime value, and the sum does not overflow.
     */
    private var lastUserUpdateTime = Long.MIN_VALUE

    /**
     * Uses the same start value, checked against 60 * 60 * 1000 = 3,600,000 ms.
     */
    private var lastFilterFetchTime = Long.MIN_VALUE

    /**
     * While set, checkLaunchNotificationStatic returns at once, so no second launch prompt is
     * shown.
     */
    private val promptShowing by lazy {
        AtomicBoolean(false)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        // Runs the attach actions deferred while not resumed; the list is cleared after the loop,
        // so each action runs once.
        for (action in pendingTabActions) {
            action()
        }
        pendingTabActions.clear()

        // scheduleOnce cancels an earlier block that is still waiting, so quick resume cycles run
        // pendingSearchLoad once, 3 s after the last resume.
        scheduleOnce(3000L) {
            pendingSearchLoad()
        }

        val now = SystemClock.elapsedRealtime()
        // 360 * 1000 ms is six minutes. For example, with the last update at 1,000,000 ms elapsed,
        // a resume at 1,200,000 skips and a resume at 1,400,000 reloads.
        if (lastUserUpdateTime + 360 * 1000 < now) {
            // The store and user loads run concurrently; the trade drawer reloads only after both
            // have finished.
            lifecycleScope.launch {
                val storeDef = async {
                    storeLoad()
                }
                val userDef = async {
                    userLoad()
                }
                storeDef.await()
                userDef.await()
                loadTradeTabs()
            }
            // Stamped when the loads are launched, not when they finish.
            lastUserUpdateTime = SystemClock.elapsedRealtime()
        }

        // For example, after a fetch at 10,000 ms elapsed, the next fetch waits for a resume where
        // now exceeds 3,610,000.
        if (lastFilterFetchTime + 60 * 60 * 1000 < now) {
            launchOnScope {
                delay(3000L)
                val request: ApiRequest<FilterConfigResponse> = FilterConfigRequest()
                request.fetch()
                // The stamp is written only after fetch returns normally; if it does not, the next
                // resume tries again.
                lastFilterFetchTime = SystemClock.elapsedRealtime()
            }
        }

        // Both calls run on every resume; ensurePushService itself starts the service at most once
        // per instance.
        ensurePushService()
        reloadCurrentTab()
    }

    private var pushServiceStarted: Boolean = false

    private fun ensurePushService() {
        // The flag is set before the delayed start launches, so later resumes skip it even during
        // the 3 s delay. It stays false while the feature switch is off, which lets a later resume
        // retry.
        if (!pushServiceStarted && FeatureSwitchStore.isEnabled()) {
            pushServiceStarted = true
            initPushService()
        }
    }

    private fun reloadCurrentTab() {
        // Reads the bottom navigation's selected child rather than the currentTabIndex field,
        // which this local shadows. With no selected child, or an index beyond tabPages, nothing
        // is tracked.
        var currentTabIndex = -1
        for (i in 0 until binding.bottomNavigation.childCount) {
            if (binding.bottomNavigation.getChildAt(i).isSelected) {
                currentTabIndex = i
                break
            }
        }
        if (currentTabIndex >= 0 && currentTabIndex < tabPages.size) {
            val currentTabPage = tabPages[currentTabIndex]
            // A missing tab text becomes an empty name.
            val tabName = binding.bottomNavigation.getTabTextAt(currentTabIndex) ?: ""
            val index = currentTabIndex
            launchOnScope {
                reloadTab(currentTabPage, tabName, index)
            }
        }
    }

    private fun selectTab(index: Int) {
        // Records the index used by the tab cache and by switchToTab, then makes sure the bottom
        // bar is visible before the containers swap.
        currentTabIndex = index
        BottomBarAnimator.show(binding.bottomNavigation)
        switchContainer(index)
    }

    /**
     * Shows or hides the bottom navigation when [from] is the current tab.
     */
    fun switchToTab(from: Tab, trackerPageBeforeAttach: Boolean, onFinishes: () -> Unit = {}) {
        // For example, currentTabIndex 2 gives "2", which matches TAB_BACKPACK; a call with from =
        // TAB_NEWS then returns without touching the bar or calling onFinishes.
        val navTabIndex = currentTabIndex.toString()
        if (from != Tab.values().firstOrNull { it.value == navTabIndex }) return

        // true shows the bottom bar and false hides it; onFinishes is handed to the animator in
        // both cases.
        if (trackerPageBeforeAttach) {
            BottomBarAnimator.show(binding.bottomNavigation, onFinished = onFinishes)
        } else {
            BottomBarAnimator.hide(binding.bottomNavigation, onFinished = onFinishes)
        }
    }

    override fun onPageShow() {
        super.onPageShow()
        // Filter config is refreshed whenever the page shows again, as well as on creation.
        updateFilterConfig()
    }

    private fun loadTradeTabs(forceUpdateSteamCookie: Boolean = true, forceSteamCookieError: Boolean = true) {
        lifecycleScope.launch {
            loadTradeTabsInternal(forceUpdateSteamCookie, forceSteamCookieError)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 is handled; resultCode and data are not read.
        if (requestCode == 0) {
            TradeLauncher.handleResult(activity)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissions is copied into a new array before being forwarded.
        PushService.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onBackPressed() {
        // An open trades drawer takes the back press first, and nothing else runs.
        if (binding.drawerLayout.isDrawerOpen(binding.tradesView)) {
            binding.drawerLayout.closeDrawer(binding.tradesView)
            return
        }
        // only the visible tab page gets the back press
        if (binding.marketContainer.isDisplayed()) {
            if (getMarketFragment().onBackPressed()) {
                return
            }
        } else if (binding.newsContainer.isDisplayed()) {
            if (getNewsFragment().onBackPressed()) {
                return
            }
        } else if (binding.backpackContainer.isDisplayed()) {
            if (getBackpackFragment().onBackPressed()) {
                return
            }
        } else if (binding.storeContainer.isDisplayed()) {
            if (getStoreFragment().onBackPressed()) {
                return
            }
        } else if (binding.userFragmentContainer.isDisplayed() && getUserFragment().onBackPressed()) {
            return
        }
        // Reached when no visible page returned true.
        super.onBackPressed()
    }

    private fun switchContainer(index: Int) {
        // find selected index by scanning children
        var currentIndex = -1
        binding.bottomNavigation.let {
            for (i in 0 until it.childCount) {
                if (it.getChildAt(i).isSelected) {
                    currentIndex = i
                    break
                }
            }
        }
        // Selecting the tab already shown does nothing, so no animation or attach is repeated.
        if (currentIndex == index) return

        val newFragment = tabPages[index]
        val newContainer = containers[index]

        // null when no tab was selected yet, as on first launch.
        val currentContainer = if (currentIndex >= 0) containers[currentIndex] else null

        // For example, a first selection (-1 to 0) just shows the container. Going from 1 to 3
        // fades 3 in over 200 ms while 1 fades out. Going from 3 to 1 shows 1 at full alpha at
        // once while 3 fades out.
        if (currentIndex < 0) {
            newContainer.show()
        } else if (currentIndex < index) {
            // The background is set before the fade, so the container is opaque while its alpha
            // rises.
            newContainer.setBackgroundColor(getTabSelectedColor())
            newContainer.fadeIn(200L) {
                // clear the background only if this tab is still the selected one
                var prevIndex = -1
                binding.bottomNavigation.let {
                    for (j in 0 until it.childCount) {
                        val c = it.getChildAt(j)
                        if (c.isSelected) {
                            prevIndex = j
                            break
                        }
                    }
                }
                if (prevIndex == index) {
                    newContainer.background = null
                }
            }
            currentContainer?.let {
                it.fadeOut(View.GONE, 200L)
            }
        } else {
            // When moving to a lower index, any animation still running on the new container is
            // cancelled first, together with its listener, so it cannot change the container after
            // it is shown.
            newContainer.animate().setListener(null).cancel()
            newContainer.background = null
            newContainer.alpha = 1.0f
            newContainer.show()
            // The outgoing container gets the opaque background while it fades out.
            currentContainer?.let { cur ->
                cur.setBackgroundColor(getTabSelectedColor())
                cur.fadeOut(View.GONE, 200L)
            }
        }

        // Every other container is hidden, which also ends any earlier transition that was only
        // half finished.
        containers.forEachIndexed { i, container ->
            if (i != currentIndex && i != index) {
                container.fadeOut(View.GONE)
            }
        }

        // The fragment is attached after the containers change; when the activity is not resumed,
        // this only queues the attach.
        attachFragment(newFragment, newContainer)

        val tabName = binding.bottomNavigation.getTabTextAt(index) ?: ""
        // Page tracking for the selected tab runs in a coroutine.
        launchOnScope {
            checkTabPage(newFragment, tabName, index)
        }
    }

    private fun attachFragment(fragment: BaseFragment, container: ViewGroup) {
        val attachAction: () -> Unit = {
            val fm = supportFragmentManager
            val fragments = fm.fragments
            if (!fragments.contains(fragment)) {
                // Added with the container id as tag, matching the lookup in the fragment lazies;
                // commitNow makes it present before the TabPageListener calls below.
                fm.beginTransaction()
                    .add(container.id, fragment, container.id.toString())
                    .commitNow()
            }
            tabPages.forEach {
                // Every other tab page gets onTabPageOn(false) before the new page gets true.
                if (fragment != it) {
                    (it as? TabPageListener)?.onTabPageOn(false)
                }
            }
            (fragment as? TabPageListener)?.onTabPageOn(true)
        }
        // Below RESUMED the action is queued for onResumeFragments. A queued action still adds the
        // fragment only if it is not yet in the manager.
        if (isVisible()) {
            attachAction()
        } else {
            pendingTabActions.add(attachAction)
        }
    }

    private fun pushInit() {
        // Called 3 s after creation and again from updateUserState, so the sync can run more than
        // once per instance. The keys are passed as varargs to SwitchSettings.syncer.sync in a
        // lifecycleScope coroutine.
        val switchKeys = mutableListOf(
            SwitchSettings.Key.INSPECTION_THUMBNAIL,
            SwitchSettings.Key.INSPECTION_THUMBNAIL_SWITCH,
            SwitchSettings.Key.INSPECTION_USER_PREFERENCE,
            SwitchSettings.Key.SELLING_LIST_CARD_STYLE_SWITCH_ENABLE,
            SwitchSettings.Key.SHOW_ALLOW_AUTO_RETRIEVAL,
            SwitchSettings.Key.ALLOW_AUTO_RETRIEVAL,
            SwitchSettings.Key.ALLOW_ACCEPT_OFFER_BY_SERVER,
            SwitchSettings.Key.IS_TOPIC_ADMIN,
            SwitchSettings.Key.ALLOW_MARKET_GOODS_SHOW_STICKER_SEARCH,
            SwitchSettings.Key.ALLOW_TOPIC,
            SwitchSettings.Key.BUY_ORDER_STATE,
            SwitchSettings.Key.OFFLINE_BUY_ORDERS_ONCE_SUPPLIED,
            SwitchSettings.Key.EJZB_AUTH,
            SwitchSettings.Key.EJZB_ON,
            SwitchSettings.Key.ALLOW_CSGO_TRADE_UP,
            SwitchSettings.Key.ALLOW_CSGO_TRADE_UP_COMMUNITY,
            SwitchSettings.Key.ALLOW_CSGO_TRADE_UP_PUBLISH,
            SwitchSettings.Key.ALLOW_PACKAGE_DEAL,
            SwitchSettings.Key.ALLOW_SOCIAL_FOLLOW_USER,
            SwitchSettings.Key.ALLOW_SHOW_USER_ACTIVE_LEVEL,
            SwitchSettings.Key.ALLOW_OPEN_ALIPAY_ZFT,
            SwitchSettings.Key.STEAM_SESSION_AUTHENTICATION_STATE,
            SwitchSettings.Key.SHOW_STEAM_SESSION_AUTHENTICATION,
            SwitchSettings.Key.SHOW_STEAM_API_KEY_SETTING,
            SwitchSettings.Key.ALLOW_FAST_SUPPLY,
            SwitchSettings.Key.SHOW_HANG_KNIFE_DATA_PAGE,
            SwitchSettings.Key.ALLOW_BILL_ORDER_CONFIRM
        )
        switchKeys.addAll(
            arrayOf(
                SwitchSettings.Key.ALLOW_RELATED_GOODS_NON_OVS,
                SwitchSettings.Key.ALLOW_PERSONALIZED_RECOMMENDATION_NON_OVS,
                SwitchSettings.Key.ALLOW_DISPENSE_GRAD_COUPON_NON_OVS,
                SwitchSettings.Key.RECHARGE_ENTRY_CLOSED,
                SwitchSettings.Key.RECHARGE_ENTRY_HIDDEN,
                SwitchSettings.Key.BACKPACK_ENABLED
            )
        )
        lifecycleScope.launch { SwitchSettings.syncer.sync(*switchKeys.toTypedArray()) }
    }

    private fun initPushService(): Job = launchOnMain {
        // Runs on the main thread after 3 s. The service is started before init, and init receives
        // the application context rather than the activity.
        delay(3000L)

        PushService.startService()

        PushService.init(this@MainActivity.applicationContext, PushManager)
    }

    private fun updateUserState() {
        // Both steps are skipped while FeatureSwitchStore.isEnabled() is false.
        if (FeatureSwitchStore.isEnabled()) {
            lifecycleScope.launch { UserRequest().seed() }
            pushInit()
        }
    }

    /**
     * Waits 6 s after creation; the other schedule helpers wait 3 s.
     */
    private fun scheduleDelayedUpdate(): Job = schedule(6000L) {
        startFilterUpdate()
    }

    private fun updateUserDelayed(): Job = schedule(3000L) {
        updateUserState()
    }

    private fun scheduleStatsLoad(): Job = schedule(3000L) {
        loadStats()
    }

    private fun scheduleSecondaryLoad(): Job = schedule(3000L) {
        secondaryLoad()
    }

    /**
     * Runs on a worker. The user id only gates the call; the load itself uses
     * AppSession.filterKey.
     */
    private fun updateFilterConfig(): Job = launchOnWorkers {
        if (FeatureSwitchStore.isEnabled()) {
            AppSession.currentUser?.id?.let {
                FilterConfigLoader.load(AppSession.filterKey, activity)
            }
        }
    }

    internal suspend fun checkLaunchNotificationStatic() {
        // The config is read on Dispatchers.IO. A null config returns without setting the flag, so
        // a later call can try again; once set, nothing in this class clears it.
        if (promptShowing.get()) return

        val config = withContext(Dispatchers.IO) {
            launchPromptConfig()
        } ?: return

        promptShowing.set(true)
        PromptDialog.show(this, config, onConfirm = LaunchPromptAction(config, this))
    }

    internal suspend fun checkAnnouncementStatic() {
        // Suspends until appState emits a value that checkAnnouncementFilter accepts.
        AppSession.appState.filter { checkAnnouncementFilter(it) }.first()
        // Checked before the fetch, so no request is made once an announcement has shown.
        if (announcementShown) return
        val announcement = onWorkers { fetchAnnouncement() } ?: return

        // An announcement without content, or with a null or blank id, is dropped; ids already in
        // readAnnouncementIds are skipped.
        if (announcement.content == null || announcement.id.isNullOrBlank()) return
        val acknowledgedList = AppSession.readAnnouncementIds
        if (acknowledgedList.contains(announcement.id)) return
        // Checked again because another call may have shown an announcement during the fetch.
        if (announcementShown) return

        // The dialog cannot be cancelled, so it closes only through its button, whose text falls
        // back to "OK"; the listener gets the announcement and the read list.
        AlertBuilder.create(activity).setTitle(StringRes.announcementTitle).setMessage(announcement.content)
            .setPositiveButton(announcement.buttonText ?: "OK", AnnouncementConfirmListener(announcement, acknowledgedList, this@MainActivity))
            .setCancelable(false)
            .show()
        // Set after show, so later calls on this instance return early.
        announcementShown = true
    }

    override fun finish() {
        // A caller that started this activity for a result gets RESULT_FIRST_USER instead of the
        // default RESULT_CANCELED.
        setResult(RESULT_FIRST_USER)
        super.finish()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(launchReceiver)
        EventCenter.unregister(getNotificationHelper())

        // Saves the tab so the next instance's initViews can restore it.
        tabSwitchCache.set(currentTabIndex)
        super.onDestroy()
    }

    private fun showMarketTab() {
        binding.bottomNavigation.selectHomeTab()
        // Posting delays the fragment call until messages already queued on the main thread have
        // run, after the tab selection. The finishing check drops the call if the activity is
        // closing.
        binding.marketContainer.post {
            if (!isFinishingOrDestroyed()) {
                getMarketFragment().toggleSearch(false)
            }
        }
    }

    fun showDiscoverySearch(search: String?) {
        binding.bottomNavigation.selectDiscoveryTab()
        binding.newsContainer.post {
            if (!isFinishingOrDestroyed()) {
                getNewsFragment().showDiscovery(search)
            }
        }
    }

    fun showBackpackSearch(search: String?) {
        binding.bottomNavigation.selectInventoryTab()
        binding.backpackContainer.post {
            if (!isFinishingOrDestroyed()) {
                getBackpackFragment().searchInPageAndSelect(search)
            }
        }
    }

    /**
     * The argument named steamId is the search extra of an INVENTORY intent, handed to
     * searchAndSelectDefault.
     */
    fun showInventory(steamId: String?) {
        binding.bottomNavigation.selectInventoryTab()
        binding.backpackContainer.post {
            if (!isFinishingOrDestroyed()) {
                getBackpackFragment().searchAndSelectDefault(steamId)
            }
        }
    }

    /** The backpack tab on its fast-supply page (Entry fast_supply_mine). */
    fun showFastSupply() {
        binding.bottomNavigation.selectInventoryTab()
        binding.backpackContainer.post {
            if (!isFinishingOrDestroyed()) {
                getBackpackFragment().selectFastSupplyPage()
            }
        }
    }

    fun showMyListing() {
        binding.bottomNavigation.selectMessageTab()
        // Waits for a layout pass instead of a post, and has no finishing check.
        binding.storeContainer.runAfterLayout {
            getStoreFragment().scrollToSellTab()
        }
    }

    /** Opens the market page of goods [goodsId] in the current game. */
    fun showGoods(goodsId: String) {
        MarketGoodsRouter.launchActivity(this, goodsId, gameId = AppSession.currentGame, initGoodsInfo = null)
    }

    fun isTradesDrawerOpen() = binding.drawerLayout.isDrawerOpen(binding.tradesView)

    /**
     * The tab is chosen before the drawer opens; null is passed to showTab as is.
     */
    fun openTradesDrawer(tabs: String? = null) {
        binding.tradesView.showTab(tabs)
        binding.drawerLayout.openDrawer(binding.tradesView)
    }

    fun showUserTab() {
        // Only selects the tab; nothing is posted to the page.
        binding.bottomNavigation.selectNotificationTab()
    }

    fun showOngoingTab() {
        // Calls the same scrollToDelivery as showDeliveryTab.
        binding.bottomNavigation.selectMessageTab()
        binding.storeContainer.post {
            if (!isFinishingOrDestroyed()) {
                getStoreFragment().scrollToDelivery()
            }
        }
    }

    fun showPendingTab() {
        binding.bottomNavigation.selectMessageTab()
        binding.storeContainer.post {
            if (!isFinishingOrDestroyed()) {
                getStoreFragment().scrollToPending()
            }
        }
    }

    fun showReceivedBargains() {
        binding.bottomNavigation.selectMessageTab()
        binding.storeContainer.post {
            if (!isFinishingOrDestroyed()) {
                getStoreFragment().scrollToBargains()
            }
        }
    }

    fun showDeliveryTab() {
        binding.bottomNavigation.selectMessageTab()
        binding.storeContainer.post {
            if (!isFinishingOrDestroyed()) {
                getStoreFragment().scrollToDelivery()
            }
        }
    }

    fun showUpdatePrompt() {
        AppSession.appConfig.current.textConfig.let {
            val minVersion = it.minAppVersion
            val versionUpdatePromptText = it.updatePrompt
            val dismissedVersion = AppSession.dismissedUpdateVersion
            // For example, dismissed 12 with minimum 12 returns, while dismissed 11, or none
            // saved, shows the prompt. Cancel finishes the activity; confirm saves the minimum, so
            // the prompt stays away until the minimum rises.
            if (dismissedVersion != null && dismissedVersion >= minVersion) return
            versionUpdatePromptText.showPromptDialog(this, onCancel = { finish() }, onConfirm = { showUpdatePromptResult(minVersion) })
        }
    }

    /** Runs [block] on the main thread after [delayMillis]; dropped when the activity is destroyed. */
    private fun schedule(delayMillis: Long, block: suspend () -> Unit): Job = lifecycleScope.launch {
        delay(delayMillis)
        block()
    }

    private var scheduledOnce: Job? = null

    /** Like [schedule], but a block still waiting from an earlier call is dropped for this one. */
    private fun scheduleOnce(delayMillis: Long, block: suspend () -> Unit) {
        scheduledOnce?.cancel()
        scheduledOnce = schedule(delayMillis, block)
    }

    /** At most once an hour (see [refreshThrottle]): fetches the launch config again. */
    private fun refreshOnLaunch() {
        lifecycleScope.launch {
            AppConfigRequest.sync()
        }
    }

    /** Fetches the counts of new notifications. */
    private fun checkNotificationFlags() {
        NotificationCenter.refresh(this)
    }

    /** The store's status of the current user. */
    private suspend fun loadStats() {
        UpdateStoreStatusCoroutine().run()
    }

    /**
     * After the first screen: the announcements are fetched, then the main screen's is shown, then the
     * launch prompt unless the announcement showed.
     */
    private suspend fun secondaryLoad() {
        syncAnnouncementsCoroutine()
        checkShowDialogCoroutine(true, this, true)
    }

    private suspend fun storeLoad() {
        UpdateStoreStatusCoroutine().run()
    }

    private suspend fun userLoad() {
        refreshRealNameCoroutine()
    }

    private suspend fun pendingSearchLoad() {
        resumeFragmentsCoroutine()
    }

    /** Reloads the trades drawer. */
    private fun loadTradeTabsInternal(forceUpdateSteamCookie: Boolean, forceSteamCookieError: Boolean) {
        binding.tradesView.refresh(null, forceUpdateSteamCookie, forceSteamCookieError)
    }

    /** Logs the page view of the tab shown again on resume. */
    private fun reloadTab(page: BaseFragment, tabName: String, index: Int) {
        Tracker.trackPage(tabName, index)
    }

    /** Logs the page view of the tab just selected. */
    private fun checkTabPage(page: BaseFragment, tabName: String, index: Int) {
        Tracker.trackPage(tabName, index)
    }

    /** The update prompt for [minVersion] was answered: it is not shown again for that version. */
    private fun showUpdatePromptResult(minVersion: Int) {
        AppSession.dismissedUpdateVersion = minVersion
    }

    /** Updates the filter config (also on a game switch, see [ActivityCallback]). */
    fun startFilterUpdate(): Job = updateFilterConfig()

    /** Shows the announcement, if one is due. */
    fun showAnnouncement(animate: Boolean = true) {
        // The coroutine suspends inside checkAnnouncementStatic until appState allows it, and is
        // cancelled with the activity.
        lifecycleScope.launch {
            checkAnnouncementStatic()
        }
    }

    /** Reloads the trades drawer, e.g. for another game. */
    fun refreshTradeFiltersStatic() {
        loadTradeTabs()
    }

    /**
     * Together with setAnnouncementShown, lets other code read and reset the flag that limits
     * checkAnnouncementStatic to one announcement.
     */
    val isAnnouncementShown: Boolean
        get() = announcementShown

    fun setAnnouncementShown(shown: Boolean) {
        announcementShown = shown
    }

    /**
     * Reading it before initViews has run throws, because binding is lateinit.
     */
    internal fun getBindingStatic(): ActivityMainBinding = binding

    /** The trade center needs no screen of its own while the trades drawer is open here. */
    fun shouldBlockTradeCenter(): Boolean = isTradesDrawerOpen()

    /**
     * True only in RESUMED or above; attachFragment queues its work otherwise.
     */
    private fun isVisible(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * Guards the posted show actions against running on a closing activity.
     */
    private fun isFinishingOrDestroyed(): Boolean = isFinishing || isDestroyed

    private fun getNotificationHelper(): EventCenter.Listener = notificationHelperLazy.value

    private fun getTabSelectedColor(): Int = tabSelectedColorLazy.value

    /**
     * Opens the trades drawer when [ACTION_OPEN_TRADE_CENTER] is broadcast.
     */
    private val launchReceiver = object : BroadcastReceiver() {
        // Only the open-trade-center action is handled; any other action is ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_OPEN_TRADE_CENTER -> {
                    openTradesDrawer()
                }
            }
        }
    }
}
