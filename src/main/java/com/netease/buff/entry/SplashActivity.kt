/*
 * Shows a launch splash and then routes the incoming intent to the right screen. On the first
 * launch in a process, onCreate shows either a configured splash image with countdown and guide
 * text, or the animated logo. It then waits for home-start events from the view model, and those
 * events call routeIntent; later instances skip the splash and route at once. routeIntent may
 * relaunch or finish this activity, switch accounts, or start MainActivity or an Entry target.
 * Results for request codes 2 and 3 come back through onActivityResult.
 */
package com.netease.buff.entry

import app.userinfo.config.AccountConfigStore
import features.AppFeatureFlags
import qe.AppSession
import tracking.Analytics
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import util.Logger
import com.netease.buff.core.model.config.SplashConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.InventoryParams
import com.netease.buff.core.model.jumper.MarketSellOrderDetailsParams
import com.netease.buff.core.model.jumper.MyListingParams
import com.netease.buff.core.network.ApiClient
import com.netease.buff.splash.model.PushBusinessParams
import com.netease.buff.databinding.ActivitySplashBinding
import util.dpToPx
import extensions.hide
import util.launchAsync
import extensions.launchUi
import extensions.onClick
import extensions.runDelayed
import extensions.show
import app.like.launchQiYu
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import pages.PageTracker
import com.netease.buff.R
import launcher.EntryLauncher
import extensions.loadImage
import ui.dialog.FormEncoder as JsonIO
import viewmodel.SplashViewModel

class SplashActivity: BaseActivity() {

    companion object {

        /**
         * Shared by every instance in the process and set only at the end of showDefaultSplash, so
         * the splash appears at most once per process.
         */
        private var splashShown = false
    }

    private val viewModel: SplashViewModel by viewModels()

    private lateinit var binding: ActivitySplashBinding

    private var bypassSplash = false

    override fun isSplashBypassed(): Boolean {
        return bypassSplash
    }
    /**
     * Turns each remaining-time value from the view model's countdown flow into the visible "skip"
     * label.
     */
    private class CountDownCollector(private val binding: ActivitySplashBinding, private val activity: SplashActivity): FlowCollector<Long> {
        override suspend fun emit(value: Long) {
            // Rounds milliseconds up to whole seconds: 1500 gives 2, 1000 gives 1, 1 gives 1 and 0
            // gives 0, so the label never reads 0 while time remains.
            val seconds = ((value + 999) / 1000)
            binding.countDown.show()
            binding.countDown.text = activity.getString(R.string.splash_count_down, seconds.toString())
        }
    }

    /**
     * Routes the current intent when the view model signals that home may start, unless the
     * activity is already finishing or destroyed.
     */
    private class HomeStartCollector(private val activity: SplashActivity): FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            if (!activity.isClosing()) {
                activity.routeIntent(activity.intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation from saved state nothing is inflated or routed, and binding stays
        // uninitialized for this instance.
        if (savedInstanceState != null) {
            return
        }

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Draws edge to edge, which is why applyInsetMargins later adds the system bar heights to
        // the countdown and guide margins.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        if (!splashShown) {
            showDefaultSplash(binding)
        } else {
            listOf<View>(binding.logo, binding.domain, binding.slogan).forEach { v ->
                v.hide()
            }
            // A splash was already shown in this process, so the intent is routed immediately
            // instead of waiting for home-start events.
            routeIntent(intent)
        }
    }

    private fun showDefaultSplash(binding: ActivitySplashBinding) {
        val logo = binding.logo
        val domain = binding.domain
        val slogan = binding.slogan

        // The collector is registered before the image and countdown start, so home-start events
        // emitted by the countdown are not missed.
        waitToStartHome()

        binding.image.hide()
        binding.countDown.hide()
        binding.guideBlock.hide()

        val splashImage = showSplashImage()
        if (splashImage != null) {
            // A splash image is shown; hide the logo.
            logo.hide()
            domain.hide()
            slogan.hide()
        } else {
            // No splash image; show logo.
            viewModel.onNoImage()
            logo.show()
            domain.show()
            slogan.show()
            // start animations:
            (logo.background as? AnimatedVectorDrawable)?.start()
            // domain & slogan: fade-in
            listOf(domain, slogan).forEach {
                it.alpha = 0f
                it.animate().alpha(1f).setDuration(500L).start()
            }
        }

        // After 3000 ms the logo and domain are hidden; the slogan is left visible.
        logo.runDelayed(3 * 1_000L) {
            if (!isClosing()) {
                logo.hide()
                domain.hide()
            }
        }
        splashShown = true
    }

    /**
     * Returns null without touching any view when the view model has no splash to show, which
     * makes the caller fall back to the logo animation.
     */
    private fun showSplashImage(): SplashConfig.SplashImage? {
        val binding = binding
        val show = viewModel.splashToShow() ?: return null
        val splashImage = show.image

        binding.image.show()
        splashImage.backgroundColor?.let { color ->
            binding.image.setBackgroundColor(color)
        }
        binding.image.loadImage(show.imageSource, null, true)
        val entry = splashImage.entry
        if (entry != null) {
            binding.image.onClick {
                viewModel.onImageClicked()
                // Request code 3 makes onActivityResult start MainActivity once the opened page
                // returns.
                entry.open(this, 3)
            }
        } else {
            binding.image.isClickable = false
        }

        // guide text
        if (splashImage.showGuide == true) {
            // True when the guide text is null, empty or whitespace; only non-blank text shows the
            // guide block.
            val msg = splashImage.guideText.isNullOrBlank()
            if (!msg) {
                binding.guideBlock.show()
                binding.guideText.text = splashImage.guideText
                if (entry != null) {
                    binding.guideBlock.onClick {
                        viewModel.onImageClicked()
                        entry.open(this, 3)
                    }
                } else {
                    binding.guideBlock.isClickable = false
                }
            } else {
                binding.guideBlock.hide()
            }
        } else {
            binding.guideBlock.hide()
        }

        // countdown
        binding.countDown.onClick {
            viewModel.onSkipClicked()
        }
        launchUi {
            viewModel.countDown().collect(CountDownCollector(binding, this@SplashActivity))
        }

        // With no configured duration, 300 is used. The warm-up gets one second more, capped at
        // 11000: 300 gives 1300, 3000 gives 4000 and 20000 gives 11000.
        val duration = splashImage.duration ?: 300L
        launchAsync {
            ApiClient.warmUp(minOf(duration + 1 * 1000, 11 * 1000L))
        }

        viewModel.onImageShown(splashImage)
        // The image is reported before the countdown starts; the countdown feeds
        // CountDownCollector and presumably leads to the home-start event.
        viewModel.startCountDown(duration)

        // keep clear of the system bars
        binding.countDown.applyInsetMargins(24, 0)
        binding.guideBlock.applyInsetMargins(0, 48)

        return splashImage
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 2 is used for every MainActivity start below; result code 1 closes the
            // splash.
            2 -> {
                if (resultCode == 1) {
                    try {
                        finish()
                    } catch (e: NullPointerException) {
                        // A NullPointerException thrown by finish is swallowed only on API level
                        // O_MR1 and rethrown on every other version.
                        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) throw e
                    }
                }
            }
            3 -> {
                // Request code 3 covers splash-image clicks and Entry launches; when they return,
                // the main screen is opened.
                startActivity(Intent(activity, MainActivity::class.java))
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is stored first, because tryOpenEntryFromUri reads the activity's intent
        // rather than its argument.
        setIntent(intent)
        routeIntent(intent)
    }

    private fun routeIntent(intent: Intent?) {
        val isRoot = isTaskRoot
        val flags = intent?.flags ?: 0
        // Counts how often this intent has already been relaunched into a cleared task. A missing
        // extra or null intent counts as 0.
        val relaunchCount = intent?.getIntExtra("_relaunch_count", 0) ?: 0
        val isRecursive = isRecursiveRelaunch(relaunchCount)

        // Some deep links find that their target page is already in the app's state; in that case
        // the app restarts from its launcher intent instead of routing.
        when (intent.resolveLaunchMode()) {
            LaunchMode.BRING_TO_FRONT -> {
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                finish()
                startActivity(launchIntent)
                return
            }
            LaunchMode.NORMAL -> Unit
        }

        // When this activity is not the task root, a plain launcher intent or a null intent just
        // finishes without animation. Any other intent is relaunched as the root of a cleared
        // task.
        if (!isRoot) {
            if (intent == null) {
                overridePendingTransition(R.anim.splash_stay, R.anim.splash_stay)
                finish()
                return
            } else if (intent.action == Intent.ACTION_MAIN) {
                val categories = intent.categories
                // Only an intent whose sole category is LAUNCHER counts as a plain launcher tap;
                // extra categories go on to the relaunch.
                if (categories?.size == 1 && intent.categories.contains(Intent.CATEGORY_LAUNCHER)) {
                    overridePendingTransition(R.anim.splash_stay, R.anim.splash_stay)
                    finish()
                    return
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // relaunch in a cleared task unless this intent was already relaunched too often
            if (!isRecursive) {
                putRelaunchCount(relaunchCount + 1, intent)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                overridePendingTransition(0, R.anim.splash_exit)
                return
            }
        }

        // If launchQiYu handles the intent, it is replaced with an empty one so later routing of
        // this activity's intent does not repeat it.
        if (intent != null && launchQiYu(this, intent, 3)) {
            setIntent(Intent())
            return
        }

        val startUpActionName = intent?.action
        // A GAME_ID extra switches the session's game before the current game is read for the
        // fallback Entry.
        intent?.getStringExtra("GAME_ID")?.let { gameId ->
            AppSession.setGame(gameId)
        }

        val currentGame = AppSession.currentGame

        fetchSplashImages()
        // A launch from the recents list ignores actions and extras and just opens the main
        // screen.
        if (flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            MainActivity.startMainWithAutoSwitch(this, 2)
        } else {
            // These extras are read lazily, only by the branches that use them.
            val params = lazy { intent?.getStringExtra("PARAMS") }
            val smoothSearchText = lazy { intent?.getStringExtra("SEARCH_TEXT") }
            // 检查是否指定启动用户，如果当前账户与启动参数不匹配，则切换帐号。
            intent?.getStringExtra("USER_ID")?.let { desiredUserId ->
                val currentUser = AccountConfigStore.getCurrentUser()
                if (currentUser?.id != desiredUserId) {
                    // Only accounts holding a session ID qualify, which is what makes the non-null
                    // assertion in notifyLogin hold; with no match, the current account stays.
                    val desiredAccountItem = AccountConfigStore.getAccountListOrEmpty().find { it.user?.id == desiredUserId && it.sessionId != null }
                    if (desiredAccountItem != null) {
                        AppFeatureFlags.store.notifyLogin(desiredUserId, desiredAccountItem.sessionId!!)

                        // 执行了账号切换，显示toast。
                        toast(this, getString(R.string.settings_account_switched, desiredAccountItem.user?.nickname ?: ""), Toast.LENGTH_SHORT)
                    }
                }
            }
            if (startUpActionName != null) {
                when (startUpActionName) {
                    "MARKET" -> MainActivity.startMarket(this, 2)
                    "DISCOVERY" -> MainActivity.startDiscovery(this, 2, params.value)
                    "BACKPACK" -> MainActivity.startBackpack(this, 2, smoothSearchText.value)
                    "TRADE_CENTER" -> MainActivity.startTradeCenter(this, 2)
                    "ONGOING" -> MainActivity.startOngoing(this, 2)
                    "USER_CENTER" -> MainActivity.startUserCenter(this, 2)
                    "PENDING" -> MainActivity.startPending(this, 2)
                    "INVENTORY" -> MainActivity.startInventory(this, 2, smoothSearchText.value, InventoryParams.fromIntent(intent, "PARAMS"))
                    "LISTING" -> MainActivity.startMyListing(this, 2, MyListingParams.fromIntent(intent, "PARAMS"))
                    "DELIVERY" -> MainActivity.startDelivery(this, 2)
                    "RECEIVED_BARGAINS" -> MainActivity.startReceivedBargains(this, 2)
                    else -> {
                        // Prefers an Entry decoded from the ENTRY JSON extra. Otherwise one is
                        // built from the lowercased action, the current game and PARAMS or an
                        // empty string; for example, action "GOODS" becomes type "goods".
                        val entry = intent?.getStringExtra("ENTRY")?.let { JsonIO.fromJson(it, Entry::class.java) as? Entry }
                            ?: Entry(startUpActionName.lowercase(), currentGame, params = params.value ?: "")

                        checkReduceNotificationPush(intent, entry)

                        // A successful launch returns early and skips the transition override at
                        // the end of routeIntent.
                        if (EntryLauncher.tryLaunch(this, entry, 3, false) { startActivity(Intent(this, MainActivity::class.java)) }) {
                            return
                        }
                        // If neither the Entry nor the intent's data URI opens anything, the main
                        // screen opens with request code 2.
                        if (!tryOpenEntryFromUri()) {
                            MainActivity.startMainWithAutoSwitch(this, 2)
                        }

                        if (!isRoot) {
                            finish()
                            overridePendingTransition(0, R.anim.splash_exit)
                        }
                    }
                }
            } else if (!tryOpenEntryFromUri()) {
                MainActivity.startMainWithAutoSwitch(this, 2, intent?.getBooleanExtra("MAIN__AUTO_SWITCH_TAB", true))
            }
        }

        overridePendingTransition(R.anim.splash_enter, R.anim.splash_exit)
    }

    private fun tryOpenEntryFromUri(): Boolean {
        if (Logger.isEnabled(Logger.Level.DEBUG)) {
            Logger.debug(intent?.data?.toString() ?: "")
        }
        // The link form of the URI is tried first, then the plain form. A null intent data yields
        // no entry and returns false.
        val entry = Entry.fromLinkUri(intent.data) ?: Entry.fromUri(intent.data)
        return entry?.let {
            // Only when launchDirect returns true, with jumpFallback off, is the entry handed to
            // EntryLauncher with request code 3. A false result lets the caller open the main
            // screen instead.
            if (it.launchDirect(activity, jumpFallback = false)) {
                EntryLauncher.launch(activity, entry, 3) {
                    startActivity(Intent(this, MainActivity::class.java))
                }
                overridePendingTransition(0, R.anim.splash_exit)
                true
            } else {
                false
            }
        } ?: false
    }

    private fun isRecursiveRelaunch(recursiveLaunchCount: Int): Boolean {
        // Allows counts 0 through 5; any count above 5 is treated as a relaunch loop.
        return recursiveLaunchCount > 5
    }

    private fun checkReduceNotificationPush(intent: Intent?, entry: Entry) {
        if (intent == null) {
            return
        }
        val isFromPush = intent.getBooleanExtra("IS_FROM_PUSH", false)
        val params = entry.params

        // Runs only for push-originated intents with non-empty entry params; the params are
        // decoded off the main path.
        if (isFromPush && !params.isNullOrEmpty()) {
            lifecycleScope.launchAsync {
                // Params that do not decode to PushBusinessParams end the task quietly, with no
                // tracking.
                val pushBusinessParams = JsonIO.fromJson(params, PushBusinessParams::class.java, false, false) as? PushBusinessParams ?: return@launchAsync
                if (pushBusinessParams.matchesIdType(PushBusinessParams.PushBusinessType.REDUCE_NOTIFICATION)) {
                    Analytics.track(Analytics.Event.REDUCE_NOTIFICATION_PUSH_CLICK)
                }
            }
        }
    }

    private enum class LaunchMode {
        NORMAL,
        /**
         * Restart the app from its launcher intent.
         */
        BRING_TO_FRONT
    }

    private fun Intent?.resolveLaunchMode(): LaunchMode {
        val intent = this ?: return LaunchMode.NORMAL
        val entry = Entry.fromUri(intent.data) ?: return LaunchMode.NORMAL
        // A sell-order link whose valid order ID matches one tracked by PageTracker restarts the
        // app. A goods link restarts it when its game differs from the tracked game. Everything
        // else, including unparsable params, routes normally.
        return when (entry.type) {
            Entry.Type.MARKET_SELL_ORDER_DETAILS.value -> {
                val params = (JsonIO.fromJson(entry.params, MarketSellOrderDetailsParams::class.java, false, false) as? MarketSellOrderDetailsParams)?.takeIf { it.isValid() }
                val lock = params?.sellOrderId
                if (lock != null && PageTracker.matchesSellOrder(lock)) LaunchMode.BRING_TO_FRONT else LaunchMode.NORMAL
            }
            Entry.Type.MARKET_GOODS.value -> {
                val pin = entry.gameCompat
                if (pin != null && !PageTracker.matchesGame(pin)) LaunchMode.BRING_TO_FRONT else LaunchMode.NORMAL
            }
            else -> LaunchMode.NORMAL
        }
    }

    private fun putRelaunchCount(count: Int, intent: Intent) {
        intent.putExtra("_relaunch_count", count)
    }

    /**
     * Top and bottom are in dp. Each margin equals the system bar inset plus the converted value;
     * for example, a 72 px status bar with 24 dp at density 3 gives a 144 px top margin.
     */
    private fun View.applyInsetMargins(top: Int, bottom: Int) {
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val insetParams = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val statusBarHeight = insetParams.top
            val navigationBarHeight = insetParams.bottom
            (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = statusBarHeight + this@SplashActivity.resources.dpToPx(top)
                it.bottomMargin = navigationBarHeight + this@SplashActivity.resources.dpToPx(bottom)
            }

            // Reassigning the same params makes the view request a new layout so the changed
            // margins take effect.
            v.layoutParams = v.layoutParams
            // The insets are returned unconsumed, so they are still passed on to other views.
            insets
        }
    }

    private fun fetchSplashImages() {
        // Loading is abandoned silently after 3000 ms or when the lifecycle scope ends; routing
        // does not wait for it.
        launchWithTimeout(3000L) {
            viewModel.loadSplashImages()
        }
    }

    /**
     * Guards the delayed callbacks and home-start events, which can arrive after finish has been
     * called.
     */
    private fun isClosing(): Boolean = isFinishing || isDestroyed

    /** Runs [block] while this screen lives, for at most [timeoutMillis]. */
    private fun launchWithTimeout(timeoutMillis: Long, block: suspend () -> Unit) {
        // Tied to lifecycleScope, so the block is also cancelled when the activity is destroyed.
        lifecycleScope.launch {
            withTimeoutOrNull(timeoutMillis) { block() }
        }
    }

    private fun waitToStartHome() {
        launchUi {
            viewModel.startHomeEvents().collect(HomeStartCollector(this@SplashActivity))
        }
    }
}
