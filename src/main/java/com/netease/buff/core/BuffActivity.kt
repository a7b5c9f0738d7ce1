/*
 * Base activity that other screens extend, tying each screen's lifecycle to app-wide listeners and
 * to a coroutine scope. onCreate registers the profile and currency listeners chosen by the open
 * flags, and onDestroy unregisters them and cancels the MainScope. onResume and onPause record
 * foreground state in companion fields. onResumeFragments registers the global message receiver,
 * runs queued resume tasks, resets the login-prompt guard and logs a page view. The global
 * receiver turns server codes and links into at most one dialog at a time. The companion's
 * showToast reads the recorded foreground state and class name to decide whether to show a toast
 * and how to style it.
 */
package com.netease.buff.core

import features.AppFeatureFlags
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import base.BaseActivity
import app.endpoints.BroadcastMessenger
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.entry.SteamWebActivity
import com.netease.buff.entry.WebActivity
import com.netease.buff.userCenter.model.CertTypeConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.like.CurrencyFormatter
import com.netease.buff.databinding.ToastLayoutBinding
import extensions.findBuffActivity
import extensions.getColorCompat
import extensions.launchIO
import extensions.launchUI
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import app.listing.router.BankCardNavigator2
import app.listing.router.LoginNavigator
import app.listing.router.TradeLauncher
import notification.NotificationCenter
import prompt.PromptDialogs
import com.netease.buff.R
import app.jumper.ContractNavigator
import theme.ThemeUtils
import tracking.PageViewTracker
import trade.TradeLimitNavigator
import ui.dialog.DelayHelper as Delays
import ui.dialog.DialogBuilderHelper
import appcontext.AppContextHolder
import util.SessionUtils

/**
 * CoroutineScope is delegated to MainScope(), so coroutines launched on the activity share one
 * scope that onDestroy cancels. ActivityLaunchable is served by returning this activity as both
 * activity and launch context.
 */
@SuppressLint("Registered")
open class BuffActivity: BaseActivity(), ActivityLaunchable, CoroutineScope by MainScope() {

    /**
     * Set to true as the very first step of onCreate, before super.onCreate runs, and never reset.
     */
    var everCreated = false
    /**
     * Holds a session built from SessionUtils in onResume and is cleared in onPause, so it is
     * non-null only between those two calls.
     */
    private var resumedSession: String? = null

    /**
     * Limits onLoginRequired to one login request per resume cycle; onResumeFragments clears it.
     */
    private var loginShown = false

    /**
     * Read in both onCreate and onDestroy, so an override must return the same value for the
     * activity's whole life or register and unregister calls will not pair up.
     */
    open val monitorCurrencyChanges: Boolean
        get() = false
    /**
     * Defaults to true, so a subclass registers the profile listener unless it overrides this to
     * false.
     */
    open val monitorProfileChanges: Boolean
        get() = true

    /**
     * Used only when pvTitle is null or blank; a value of 0 counts as no resource.
     */
    open val pvTitleRes: Int? = null
    var pvTitle: String? = null

    override val activity: BuffActivity
        get() = this

    /**
     * Actions waiting for the next onResumeFragments, where they run in insertion order and the
     * list is then cleared; the synchronized wrapper guards concurrent add calls.
     */
    private val resumeTasks = Collections.synchronizedList(mutableListOf<() -> Unit>())

    /**
     * Created lazily on first registration, and the same instance is later unregistered.
     */
    private val profileStateReceiver: AppFeatureFlags.ProfileStateListener by lazy {
        object : AppFeatureFlags.ProfileStateListener() {
            override fun onProfileLoaded() {
                // A freshly loaded profile resets NotificationCenter first and then calls the
                // onLoggedIn hook that subclasses override.
                NotificationCenter.reset()
                onLoggedIn()
            }

            override fun onProfileChanged() {
                // A screen that is not resumed ignores the change, so only the visible screen
                // refreshes notifications.
                if (!resumed()) {
                    return
                }
                NotificationCenter.refresh(this@BuffActivity)
            }

            override fun onLoginRequired() {
                this@BuffActivity.onLoginRequired()
            }
        }
    }

    // handle global notice messages
    private val globalCodeReceiver: BroadcastMessenger.MessageReceiver by lazy {
        object : BroadcastMessenger.MessageReceiver() {

            /**
             * Allows one global dialog at a time; every dialog branch clears it through the
             * dismiss or cancel listener below.
             */
            private var dialogShowing = false
            private val dismissListener = DialogInterface.OnDismissListener {
                dialogShowing = false
            }
            private val cancelListener = DialogInterface.OnCancelListener {
                dialogShowing = false
            }

            /**
             * A blank link gives a single OK button; otherwise a "see" button opens the link
             * through ContractNavigator and a second button just closes the dialog.
             */
            override fun onLink(message: String, link: String) {
                if (dialogShowing) {
                    return
                }
                dialogShowing = true
                val builder = DialogBuilderHelper.create(activity).message(message).onDismiss(dismissListener).onCancel(cancelListener).cancelable(false)
                if (link.isBlank()) {
                    builder.okButton(R.string.app_ok, null).show()
                } else {
                    builder.positiveButton(R.string.app_see) { _, _ ->
                        ContractNavigator.open(activity, link)
                    }.negativeButton(R.string.app_is_got_it, null).show()
                }
            }

            /**
             * Maps a server code to its dialog. An unknown code falls to the else branch and
             * leaves dialogShowing false, and any code that arrives while a dialog is showing is
             * dropped, not queued.
             */
            override fun onCode(code: String, message: String, steamId: String) {
                if (dialogShowing) {
                    return
                }
                when (code) {
                    "Backpack Is Private" -> {
                        dialogShowing = true
                        DialogBuilderHelper.create(activity)
                                .message(message)
                                .positiveButton(R.string.app_want_change) { _, _ ->
                                    if (!steamId.isNullOrEmpty()) {
                                        TradeLauncher.launch(activity, TradeLauncher.Target.PRIVACY, steamId)
                                    } else {
                                        TradeLauncher.launchDefault(activity)
                                    }
                                }
                                .negativeButton(R.string.app_is_got_it, null)
                                .onDismiss(dismissListener)
                                .onCancel(cancelListener)
                                .cancelable(false)
                                .show()
                    }
                    "Steam Trade Hold Duration Invalid" -> {
                        dialogShowing = true
                        DialogBuilderHelper.create(activity)
                                .message(message)
                                .positiveButton(R.string.app_top_up_limit) { _, _ ->
                                    WebActivity.launch(activity, url = ApiUrlBuilder.build("/m/help#why_cant_i_trade"),
                                            title = getString(R.string.app_why_cant_trade))
                                }
                                .negativeButton(R.string.app_is_got_it, null)
                                .onDismiss(dismissListener)
                                .onCancel(cancelListener)
                                .cancelable(false)
                                .show()
                    }
                    "Steam Binding Required" -> {
                        dialogShowing = true
                        DialogBuilderHelper.create(activity)
                                .message(message)
                                .positiveButton(R.string.app_bind_steam) { _, _ ->
                                    if (!steamId.isNullOrEmpty()) {
                                        TradeLauncher.launch(activity, TradeLauncher.Target.BIND_STEAM, steamId)
                                    } else {
                                        TradeLauncher.launchDefault(activity)
                                    }
                                }
                                .negativeButton(R.string.app_is_got_it, null)
                                .onDismiss(dismissListener)
                                .onCancel(cancelListener)
                                .cancelable(false)
                                .show()
                    }
                    "Steam API Key Not Set", "Steam API Key Invalid" -> {
                        dialogShowing = true
                        DialogBuilderHelper.create(activity)
                                .message(message)
                                .positiveButton(R.string.app_set_api_key) { _, _ ->
                                    if (!steamId.isNullOrEmpty()) {
                                        // Unlike the other branches this builds the API key intent
                                        // and starts it directly instead of calling
                                        // TradeLauncher.launch.
                                        activity.startActivity(TradeLauncher.apiKeyIntent(activity, steamId))
                                    } else {
                                        TradeLauncher.launchDefault(activity)
                                    }
                                }
                                .negativeButton(R.string.app_is_got_it, null)
                                .onDismiss(dismissListener)
                                .onCancel(cancelListener)
                                .cancelable(false)
                                .show()
                    }
                    "Email Not Set" -> {
                        // No dialog is shown here, so no listener will clear the flag; instead a
                        // UI timer clears it after 1000 ms, and codes received in that second are
                        // ignored.
                        dialogShowing = true
                        LoginNavigator.startRegistrationEmail(this@BuffActivity)
                        launchOnUIDelayed(1000) {
                            dialogShowing = false
                        }
                    }
                    "Steam Trade URL Invalid", "Steam Trade URL Failure", "Steam Trade URL Binding Required" -> {
                        dialogShowing = true
                        DialogBuilderHelper.create(activity)
                                .message(message)
                                .positiveButton(R.string.app_set_trade_url) { _, _ ->
                                    if (!steamId.isNullOrEmpty()) {
                                        TradeLauncher.launch(activity, TradeLauncher.Target.TRADE_URL, steamId)
                                    } else {
                                        TradeLauncher.launchDefault(activity)
                                    }
                                }
                                .negativeButton(R.string.app_is_got_it, null)
                                .onDismiss(dismissListener)
                                .onCancel(cancelListener)
                                .cancelable(false)
                                .show()
                    }
                    "Steam Trade Limit" -> {
                        dialogShowing = true
                        // This code opens the trade limit screen and also shows a dialog on top of
                        // it.
                        TradeLimitNavigator.showTradeLimit(this@BuffActivity)
                        DialogBuilderHelper.create(activity)
                                .message(message)
                                .positiveButton(R.string.app_top_up_limit) { _, _ ->
                                    WebActivity.launch(activity, url = ApiUrlBuilder.build("/m/help#why_my_trade_fail"),
                                            title = getString(R.string.app_why_trade_fail))
                                }
                                .negativeButton(R.string.app_is_got_it, null)
                                .onDismiss(dismissListener)
                                .onCancel(cancelListener)
                                .cancelable(false)
                                .show()
                    }
                    "Realname Required" -> {
                        dialogShowing = true
                        DialogBuilderHelper.create(activity)
                                .message(message)
                                .positiveButton(R.string.app_go_realname_verify) { _, _ ->
                                    BankCardNavigator2.launchRecommendedVerify(activity, recommendedCertTypeScene = CertTypeConfig.CertTypeScene.API_ERROR_CODE_REAL_NAME)
                                }
                                .negativeButton(R.string.app_is_got_it, null)
                                .onDismiss(dismissListener)
                                .onCancel(cancelListener)
                                .cancelable(false)
                                .show()
                    }
                    else -> Unit
                }
            }

            /**
             * Entry prompts neither check nor set dialogShowing, so they can appear alongside a
             * code dialog.
             */
            override fun onEntryPrompt(prompt: PromptTextConfig) {
                PromptDialogs.show(activity, prompt, onEntryClick = {
                    prompt.entry?.launch(activity)
                })
            }
        }
    }

    /**
     * Compared with javaClass.name in onLoginRequired, so these login screens never raise another
     * login request over themselves.
     */
    private val excludeLoginRequiredClassName = listOf("com.netease.buff.account.login.activity.LoginActivity",
            "com.netease.buff.account.login.activity.MultiAccountActivity")

    /**
     * Forwards currency changes to the onCurrencyUpdated hook; registered only when
     * monitorCurrencyChanges is true.
     */
    private val currencyChangeReceiver: CurrencyFormatter.CurrencyChangeReceiver by lazy {
        object : CurrencyFormatter.CurrencyChangeReceiver() {
            override fun onCurrencyChanged() {
                onCurrencyUpdated()
            }
        }
    }

    val finishing: Boolean
        get() = isFinishing

    /**
     * Decided from the current resources configuration, so it follows the theme in effect for this
     * activity.
     */
    val inDarkTheme: Boolean
        get() = ThemeUtils.isDarkTheme(resources.configuration)

    /**
     * Returns defaultValue when the id has no integer resource, for example
     * getIntResource(missingId, 3) returns 3.
     */
    private fun getIntResource(resId: Int, defaultValue: Int): Int {
        var value = defaultValue
        try {
            value = resources.getInteger(resId)
        } catch (e: Resources.NotFoundException) {
        }
        return value
    }

    /**
     * Makes a plain frame this screen's content and, on a first start, shows in it the fragment that
     * [create] makes (a restored screen keeps the fragment it had).
     */
    inline fun setContentFragment(savedInstanceState: Bundle?, create: () -> Fragment) {
        // The container gets a fixed id so the fragment manager can reattach a restored fragment
        // to the same view.
        val container = FrameLayout(this).apply { id = R.id.fragmentContainer }
        setContentView(container)
        // On a restore the fragment manager brings back the earlier fragment, so replacing here
        // would add a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(container.id, create()).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        everCreated = true
        super.onCreate(savedInstanceState)
        if (monitorProfileChanges) {
            AppFeatureFlags.registerProfileStateListener(profileStateReceiver)
        }
        // Registers the currency receiver only when monitorCurrencyChanges is true, matching the
        // unregister check in onDestroy.
        if (monitorCurrencyChanges && monitorCurrencyChanges) {
            CurrencyFormatter.registerReceiver(currencyChangeReceiver)
        }
    }

    override fun onDestroy() {
        if (monitorProfileChanges) {
            AppFeatureFlags.unregisterProfileStateListener(profileStateReceiver)
        }
        if (monitorCurrencyChanges) {
            CurrencyFormatter.unregisterReceiver(currencyChangeReceiver)
        }
        // Cancels this activity's MainScope and with it coroutines still running in it, including
        // pending delayed blocks, before the base teardown.
        cancel()
        super.onDestroy()
    }

    open fun onCurrencyUpdated() {

    }

    open fun onLoggedIn() {

    }

    /**
     * All three must hold: no request yet this resume cycle, the screen is not one of the excluded
     * login classes, and the screen is resumed.
     */
    open fun onLoginRequired() {
        if (!loginShown && !excludeLoginRequiredClassName.contains(javaClass.name) && resumed()) {
            loginShown = true
            // The cancel callback does nothing, so dismissing the login request leaves the user on
            // this screen.
            AppFeatureFlags.requestLogin(this, onCancel = {})
        }
    }

    override fun onPause() {
        // The receiver is unregistered on pause, so global codes reach only the screen currently
        // resumed.
        BroadcastMessenger.unregisterReceiver(globalCodeReceiver)
        resumedSession = null
        super.onPause()
        // Cleared after super.onPause; when one screen opens another, the next screen's onResume
        // sets it true again.
        foreground = false
    }

    override fun onResume() {
        super.onResume()
        foreground = true
        // canonicalName is null for anonymous or local classes, which records an empty name.
        foregroundActivityClassName = javaClass.canonicalName ?: ""
        // A new session is made on every resume, so each visit to the screen gets its own value.
        resumedSession = SessionUtils.createSession(SessionUtils.nextId(16))
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Registration happens here rather than in onResume, pairing with the unregister call in
        // onPause.
        BroadcastMessenger.registerReceiver(globalCodeReceiver)
        for (task in resumeTasks) {
            task()
        }
        resumeTasks.clear()
        // Reset after the queued tasks run, so a task that triggers onLoginRequired still sees the
        // guard from the previous cycle.
        loginShown = false
        logPv()
    }

    /**
     * Runs the action at once if resumed, queues it for the next onResumeFragments otherwise, and
     * drops it if the activity is finishing.
     */
    fun runOnResume(action: () -> Unit) {
        if (resumed()) {
            action()
        } else if (!finishing) {
            resumeTasks.add(action)
        }
    }

    /**
     * Logs the page view in the launchIO coroutine, passing the title only when getPvTitleOrEmpty
     * returns a non-blank string.
     */
    private fun logPv(): Job {
        return launchIO {
            val titleEn = getPvTitleOrEmpty()
            if (titleEn.isBlank()) {
                PageViewTracker(activity).log()
            } else {
                PageViewTracker(activity, titleEn).log()
            }
        }
    }

    /**
     * pvTitle wins when non-blank; otherwise pvTitleRes is resolved, and a missing resource is
     * printed and yields "". For example, pvTitle " " with pvTitleRes 0 returns "".
     */
    fun getPvTitleOrEmpty(): String {
        val title = pvTitle
        if (title != null && !title.isBlank()) {
            return title
        }
        val titleRes = pvTitleRes
        var result = ""
        if (titleRes != null && titleRes != 0) {
            try {
                result = getString(titleRes)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Waits through Delays.delay(delay) inside the launchIO coroutine, then runs the block in that
     * coroutine.
     */
    fun launchForIODelayed(delay: Long, block: suspend CoroutineScope.() -> Unit): Job {
        return launchIO {
            Delays.delay(delay)
            block()
        }
    }

    /**
     * Same steps as launchForIODelayed: launchIO, Delays.delay, then the block.
     */
    fun launchOnWorkersDelayed(delay: Long, block: suspend CoroutineScope.() -> Unit): Job {
        return launchIO {
            Delays.delay(delay)
            block()
        }
    }

    /**
     * Main-thread variant, used by the "Email Not Set" branch to clear dialogShowing after 1000
     * ms.
     */
    fun launchOnUIDelayed(delay: Long, block: suspend CoroutineScope.() -> Unit): Job {
        return launchUI {
            Delays.delay(delay)
            block()
        }
    }

    /**
     * Delegates to the companion's showToast with this activity as context.
     */
    private fun toast(message: CharSequence, duration: Int, onlyOnForeground: Boolean = true) {
        showToast(this, message, duration, onlyOnForeground)
    }

    fun toastLong(message: CharSequence, onlyOnForeground: Boolean = true) = toast(message, Toast.LENGTH_LONG, onlyOnForeground)

    fun toastShort(message: CharSequence, onlyOnForeground: Boolean = true) = toast(message, Toast.LENGTH_SHORT, onlyOnForeground)

    /**
     * Walks the view tree depth first, calling itself on every child with level + 1, and builds a
     * padding string of level * 4 spaces for non-root views.
     */
    private fun traversal(view: View, level: Int = 0) {
        if (level != 0) {
            val padding = String.format(Locale.getDefault(), "%" + level * 4 + "s", "")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                traversal(child, level + 1)
            }
        }
    }

    override fun getLaunchableContext(): Context = this

    /**
     * A null request code starts the activity plainly; any other value starts it for a result with
     * that code.
     */
    override fun startLaunchableActivity(intent: Intent, requestCode: Int?) {
        if (requestCode == null) {
            startActivity(intent)
        } else {
            startActivityForResult(intent, requestCode)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps a non-null base context with BaseContextWrapper before the base class attaches it,
        // and passes null through.
        super.attachBaseContext(newBase?.let { BaseContextWrapper.wrap(it) })
    }
    
    companion object {
        /**
         * Shared by every BuffActivity, so these fields reflect whichever screen last resumed or
         * paused.
         */
        private var foreground = false
        private var foregroundActivityClassName = ""

        fun isForeground() = foreground

        fun getForegroundActivityClassName() = foregroundActivityClassName

        /** Same as [showToast]. */
        fun toast(context: Context, message: CharSequence, duration: Int, onlyOnForeground: Boolean = true) =
            showToast(context, message, duration, onlyOnForeground)

        /**
         * Drops a toast when the app is not in the foreground and onlyOnForeground is true, and
         * drops any blank message. In the background a plain system toast is shown; in the
         * foreground a custom layout is inflated and styled.
         */
        fun showToast(context: Context, message: CharSequence, duration: Int, onlyOnForeground: Boolean = true, forceLightTheme: Boolean = false) {
            // Falls back to AppContextHolder when the context has no application context.
            val application = context.applicationContext ?: AppContextHolder.get()
            if (!isForeground() && onlyOnForeground) {
                return
            }
            if (message.isBlank()) {
                // in case of toast empty message;
                return
            }
            if (!isForeground()) {
                Toast.makeText(application, message, duration).show()
            } else {
                val toast = Toast.makeText(application, message, duration)
                val binding = ToastLayoutBinding.inflate(LayoutInflater.from(application))
                // Light styling applies when forceLightTheme is set or the foreground screen is
                // goods detail, the Steam web screen or the image gallery; for example, a toast
                // over the image gallery is light even when forceLightTheme is false.
                if (!forceLightTheme && foregroundActivityClassName != "com.netease.buff.goodsDetail.ui.GoodsDetailActivity" &&
                                foregroundActivityClassName != SteamWebActivity::class.java.canonicalName &&
                                foregroundActivityClassName != "com.netease.buff.image.ui.activity.ImageGalleryActivity") {
                    // Other screens get the default style, except a WebActivity using the
                    // GOODS_DETAILS theme, which also gets the light one.
                    if ((context.findBuffActivity() as? WebActivity)?.theme == WebActivity.Theme.GOODS_DETAILS) {
                        binding.root.setBackgroundResource(R.drawable.toast_bg_light)
                        binding.text.setTextColor(context.getColorCompat(R.color.toast_text_light))
                    } else {
                        binding.root.setBackgroundResource(R.drawable.toast_bg)
                        binding.text.setTextColor(context.getColorCompat(R.color.toast_text))
                    }
                } else {
                    binding.root.setBackgroundResource(R.drawable.toast_bg_light)
                    binding.text.setTextColor(context.getColorCompat(R.color.toast_text_light))
                }
                // The message goes into the inflated layout, which then replaces the toast's
                // default view.
                binding.text.text = message
                toast.view = binding.root
                toast.show()
            }
        }

    }

}
