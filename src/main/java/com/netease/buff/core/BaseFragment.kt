package com.netease.buff.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.like.CurrencyFormatter
import base.BaseActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import features.AppFeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tab.TabPageListener

/**
 * Base of the app's fragments, the fragment side of [BuffActivity].
 *
 * A fragment is *shown* while it is resumed and not hidden (a pager resumes only its current page),
 * and, as a page of the main screen's tabs, while its tab is on ([onTabPageOn]).
 * The first time it is shown it initialises lazily ([onLazyInit]), unless [lazyInit] is false, in
 * which case that happens as soon as its view exists. Then [onShown] and [onHidden] follow each
 * change; [runOnShown] and [runOnResume] defer work until then. It also reports a resume after the
 * first ([onReResume]), logins ([onLoggedIn]), and, when asked for, currency changes
 * ([monitorCurrencyChanges]) and game switches ([monitorGameSwitch]).
 */
open class BaseFragment : Fragment(), ActivityLaunchable, fragments.BackPressHandler, TabPageListener {

    /** The host activity; only valid while the fragment is attached. */
    val buffActivity: BuffActivity
        get() = requireActivity() as BuffActivity

    /** Same as [buffActivity]. */
    val activity: BuffActivity
        @JvmName("getActivityAsBuffActivity") get() = buffActivity

    /** Same as [buffActivity]. */
    val hostActivity: BuffActivity
        get() = buffActivity

    /** Whether the fragment is leaving: detached, being removed, or its activity finishing. */
    val finishing: Boolean
        get() = !isAdded || isRemoving || requireActivity().isFinishing

    val inDarkTheme: Boolean
        get() = buffActivity.inDarkTheme

    /** The scope of this fragment's work, cancelled when it is destroyed. */
    open val coroutineScope: CoroutineScope
        get() = lifecycleScope

    /** False initialises the fragment as soon as its view exists, not when first shown. */
    var lazyInit = true

    /** Whether [onLazyInit] ran. It runs again for a new view. */
    var initialized = false
        private set

    /** Whether the fragment is shown now. */
    var shown = false
        private set

    open val monitorCurrencyChanges: Boolean
        get() = false

    open val monitorGameSwitch: Boolean
        get() = false

    /**
     * False while this page's tab is off ([onTabPageOn]); the page stays hidden until its tab is on
     * again or a container shows it ([notifyShown]).
     */
    private var tabPageOn = true

    private var resumedBefore = false
    private val shownTasks = mutableListOf<() -> Unit>()
    private val resumeTasks = mutableListOf<() -> Unit>()

    private val profileStateListener by lazy {
        object : AppFeatureFlags.ProfileStateListener() {
            override fun onProfileLoaded() {
                onLoggedIn()
            }
        }
    }

    private val currencyChangeReceiver by lazy {
        object : CurrencyFormatter.CurrencyChangeReceiver() {
            override fun onCurrencyChanged() {
                onCurrencyUpdated()
            }
        }
    }

    private var gameSwitchReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppFeatureFlags.registerProfileStateListener(profileStateListener)
        if (monitorCurrencyChanges) {
            CurrencyFormatter.registerReceiver(currencyChangeReceiver)
        }
        if (monitorGameSwitch) {
            gameSwitchReceiver = BaseActivity.registerGameSwitchReceiver(requireContext()) {
                if (!finishing) onGameSwitched()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!lazyInit) {
            initialize()
        }
    }

    override fun onResume() {
        super.onResume()
        if (resumedBefore) {
            onReResume()
        }
        resumedBefore = true
        runTasks(resumeTasks)
        updateShown()
    }

    override fun onPause() {
        super.onPause()
        updateShown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateShown()
    }

    override fun onDestroyView() {
        setShown(false)
        initialized = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        AppFeatureFlags.unregisterProfileStateListener(profileStateListener)
        if (monitorCurrencyChanges) {
            CurrencyFormatter.unregisterReceiver(currencyChangeReceiver)
        }
        gameSwitchReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        gameSwitchReceiver = null
        super.onDestroy()
    }

    /** Called once per view, when the fragment is first shown (or at once without [lazyInit]). */
    /** Handles a back press of the host; true when consumed. Nothing by default. */
    override fun onBackPressed(): Boolean = false

    open fun onLazyInit() {}

    /** Called when the fragment becomes visible, after [onLazyInit] the first time. */
    open fun onShown() {}

    /** Called when the fragment stops being visible. */
    open fun onHidden() {}

    /** Called on every resume but the first. */
    open fun onReResume() {}

    /** Called when a user logged in. */
    open fun onLoggedIn() {}

    /** Called when the display currency changed, if [monitorCurrencyChanges]. */
    open fun onCurrencyUpdated() {}

    /** The pager holding this page came to rest, with this page shown ([visible]) or not. */
    open fun onPageSettled(visible: Boolean) {}

    /** Called when the user switched game, if [monitorGameSwitch]. */
    protected open fun onGameSwitched() {}

    /**
     * The main screen (or the tab page holding this page) turned this page's tab on or off: the
     * page is shown or hidden with it.
     */
    override fun onTabPageOn(on: Boolean) {
        if (on) {
            notifyShown()
        } else {
            tabPageOn = false
            notifyHidden()
        }
    }

    /** Whether the fragment is resumed, as [BuffActivity.resumed] tells of an activity. */
    fun resumed(): Boolean = isResumed

    /** Called by a container (such as a tabs page adapter) when it shows or hides this page. */
    fun notifyShown() {
        tabPageOn = true
        updateShown()
    }

    fun notifyHidden() = setShown(false)

    /** Runs [action] now if the fragment is shown, otherwise the next time it is. */
    fun runOnShown(action: () -> Unit) {
        if (shown) {
            action()
        } else {
            shownTasks += action
        }
    }

    /** Runs [action] now if the fragment is resumed, otherwise at its next resume. */
    fun runOnResume(action: () -> Unit) {
        if (isResumed) {
            action()
        } else {
            resumeTasks += action
        }
    }

    /** Starts [block] on the main thread, in [coroutineScope]. */
    fun launchOnUI(block: suspend CoroutineScope.() -> Unit): Job = coroutineScope.launch(Dispatchers.Main, block = block)

    /** Starts [block] off the main thread, in [coroutineScope]. */
    fun launchOnWorkers(block: suspend CoroutineScope.() -> Unit): Job = coroutineScope.launch(Dispatchers.IO, block = block)

    fun toastShort(message: CharSequence, onlyOnForeground: Boolean = true) =
        BuffActivity.showToast(requireContext(), message, Toast.LENGTH_SHORT, onlyOnForeground)

    fun toastLong(message: CharSequence, onlyOnForeground: Boolean = true) =
        BuffActivity.showToast(requireContext(), message, Toast.LENGTH_LONG, onlyOnForeground)

    override fun getLaunchableContext(): Context = requireContext()

    override fun startLaunchableActivity(intent: Intent, requestCode: Int?) {
        if (requestCode == null) {
            startActivity(intent)
        } else {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, requestCode)
        }
    }

    private fun updateShown() {
        setShown(isResumed && !isHidden && view != null && tabPageOn)
    }

    private fun setShown(value: Boolean) {
        if (value == shown) {
            return
        }
        shown = value
        if (value) {
            initialize()
            onShown()
            runTasks(shownTasks)
        } else {
            onHidden()
        }
    }

    private fun initialize() {
        if (!initialized) {
            initialized = true
            onLazyInit()
        }
    }

    private fun runTasks(tasks: MutableList<() -> Unit>) {
        val pending = tasks.toList()
        tasks.clear()
        pending.forEach { it() }
    }
}

/** The same base; some fragments name it so. */
typealias BaseFragment2 = BaseFragment

/** The same base; some fragments name it so. */
typealias BuffFragment = BaseFragment
