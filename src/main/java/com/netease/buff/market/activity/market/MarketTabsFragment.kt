/*
 * Hosts two child fragments: a homepage market fragment and a selling list that slides over it.
 * Whichever container is visible decides which child receives go-top, refresh and back-press
 * calls. toggleSearch slides the selling container in from the right screen edge or out to it, and
 * the animating flag blocks overlapping toggles. A game-switch receiver registered in
 * onViewCreated closes the overlay. Tab-page changes that arrive before the fragment is resumed
 * are queued and replayed in onResume.
 */
package com.netease.buff.market.activity.market

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.view.isVisible
import android.view.animation.DecelerateInterpolator
import com.netease.buff.core.BaseFragment2
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.databinding.MarketTabsFragmentBinding
import display.screenWidth
import extensions.invisible
import extensions.visible
import app.game.GameConfig
import ui.dialog.FormEncoder as JsonHelper
import com.netease.buff.R
import app.ui2.ScrollToTop
import statusbar.StatusBarHelper
import fragments.BackPressHandler
import delegates.viewProperties

class MarketTabsFragment : BaseFragment2(), ScrollToTop, BackPressHandler {

    /**
     * Reuses the child found by its tag after recreation, otherwise creates a new one opened from
     * the homepage. The tag must match the one used by replace in onViewCreated.
     */
    private val marketSellingFragment: MarketSellingFragment by viewProperties(
            initializer = { childFragmentManager.findFragmentByTag(TAG_MARKET_SELLING_FRAGMENT) as? MarketSellingFragment ?: MarketSellingFragment.newInstance(MarketSellingFragment.From.FROM_HOMEPAGE) }
    )
    /**
     * Same lookup-then-create pattern as the selling child, keyed by TAG_MARKET_FRAGMENT.
     */
    private val marketFragment: MarketFragment by viewProperties(
            initializer = { childFragmentManager.findFragmentByTag(TAG_MARKET_FRAGMENT) as? MarketFragment ?: MarketFragment.createFragment() }
    )

    /**
     * Any game change closes the selling overlay with no search parameters.
     */
    val gameSwitchReceiver: GameConfig.GameSwitchReceiver by viewProperties(initializer = {
        object : GameConfig.GameSwitchReceiver() {
            override fun onGameSwitched() {
                toggleSearch(false)
            }
        }
    })

    // Tab page changes that arrive before the fragment is resumed; run in onResume.
    private val pendingActions = mutableListOf<() -> Unit>()

    private lateinit var binding: MarketTabsFragmentBinding

    /**
     * Set in each animation's onAnimationStart and cleared on end or cancel. While it is true,
     * toggleSearch returns at once.
     */
    private var animating: Boolean = false

    /**
     * The selling container's visibility picks the target child, and nothing happens if that child
     * is not ready.
     */
    override fun goTop() {
        if (binding.marketSellingContainer.isVisible) {
            if (!marketSellingFragment.isGoTopActionReady()) return
            marketSellingFragment.goTop()
        } else {
            if (!marketFragment.isGoTopActionReady()) return
            marketFragment.goTop()
        }
    }

    override fun goTopWithRefresh() {
        if (binding.marketSellingContainer.isVisible) {
            if (!marketSellingFragment.isGoTopActionReady()) return
            marketSellingFragment.goTopWithRefresh()
        } else {
            if (!marketFragment.isGoTopActionReady()) return
            marketFragment.goTopWithRefresh()
        }
    }

    /**
     * Reports false whenever the visible child is not ready, whatever its scroll position.
     */
    override fun isAlreadyAtTop(): Boolean {
        return if (binding.marketSellingContainer.isVisible) {
            marketSellingFragment.isGoTopActionReady() && marketSellingFragment.isAlreadyAtTop()
        } else {
            marketFragment.isGoTopActionReady() && marketFragment.isAlreadyAtTop()
        }
    }

    /**
     * Also requires this fragment to be initialized and shown before the visible child is asked.
     */
    override fun isGoTopActionReady(): Boolean {
        return initialized && shown && if (binding.marketSellingContainer.isVisible) {
            marketSellingFragment.isGoTopActionReady()
        } else {
            marketFragment.isGoTopActionReady()
        }
    }

    /**
     * Returns false while this fragment is hidden, so the back press goes elsewhere. Otherwise the
     * visible child decides whether it consumed it.
     */
    override fun onBackPressed(): Boolean {
        if (!shown) return false
        return if (binding.marketSellingContainer.isVisible) {
            marketSellingFragment.onBackPressed()
        } else {
            marketFragment.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MarketTabsFragmentBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    /**
     * The receiver is unregistered only when initialized is true.
     */
    override fun onDestroyView() {
        if (initialized) {
            GameConfig.unregisterReceiver(gameSwitchReceiver)
        }
        super.onDestroyView()
    }

    override fun onLazyInit() {

    }

    /**
     * Runs the queued actions in order, then empties the queue so each one runs once.
     */
    override fun onResume() {
        super.onResume()
        pendingActions.forEach { it() }
        pendingActions.clear()
    }

    override fun onShown() {
        super.onShown()
        // Passes true outside dark theme and false in dark theme.
        StatusBarHelper.setLightStatusBar(activity.window, !inDarkTheme)
    }

    /**
     * The homepage child is always told; the selling child only when its container is visible.
     * That visibility is read when the action runs, which may be later, in onResume.
     */
    override fun onTabPageOn(on: Boolean) {
        super.onTabPageOn(on)
        val action = {
            if (binding.marketSellingContainer.isVisible) {
                marketSellingFragment.onTabPageOn(on)
            }
            marketFragment.onTabPageOn(on)
        }
        if (resumed()) action.invoke() else pendingActions.add(action)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The selling container starts invisible rather than gone, so it keeps its layout and can
        // later slide in.
        binding.homepageContainer.visible()
        binding.marketSellingContainer.invisible()

        // Registering both children with tags lets the lazy getters find the same instances after
        // recreation.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.homepageContainer, marketFragment, TAG_MARKET_FRAGMENT)
            replace(R.id.marketSellingContainer, marketSellingFragment, TAG_MARKET_SELLING_FRAGMENT)
        }.commit()

        GameConfig.registerReceiver(gameSwitchReceiver)
    }

    /**
     * Does nothing while an animation runs or when the fragment is not added. Show passes the
     * search text, filters, tab, helper and title to the selling child, then slides the container
     * over 200 ms. For a 1080 px screen it moves from x = 1080 to 0. Hide slides from 0 to 1080,
     * and only at the end does it reset and hide the child.
     */
    fun toggleSearch(show: Boolean, searchText: String? = null, filters: Map<String, String>? = null, searchTab: String? = null, triggerFilterHelper: FilterHelper? = null, title: String? = null) {
        if (animating) return
        if (!isAdded) return
        val width = activity.screenWidth.toFloat()
        if (show) {
            marketSellingFragment.updateSearch(searchText, filters, searchTab, triggerFilterHelper)
            marketSellingFragment.updateTitle(title)
            marketSellingFragment.notifyShown()
            // Placing the container one screen width to the right first makes the slide start
            // off-screen. It becomes visible only when the animation starts.
            binding.marketSellingContainer.translationX = width
            binding.marketSellingContainer.animate().setDuration(200).setInterpolator(DecelerateInterpolator()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    animating = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }

                override fun onAnimationStart(animation: Animator) {
                    binding.marketSellingContainer.visible()
                    animating = true
                }
            }).translationX(0f).start()
        } else {
            binding.marketSellingContainer.translationX = 0f
            binding.marketSellingContainer.animate().setDuration(200).setInterpolator(LinearInterpolator()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    animating = false
                }

                // Returns early if the host is finishing. Otherwise the search is reset and the
                // container hidden only after it has left the screen.
                override fun onAnimationEnd(animation: Animator) {
                    if (finishing) return
                    marketSellingFragment.resetSearch()
                    marketSellingFragment.notifyHidden()
                    binding.marketSellingContainer.invisible()
                    animating = false
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animating = true
                }
            }).translationX(width).start()
        }
    }

    /**
     * Same routing and readiness check as goTop.
     */
    override fun refreshAtTop() {
        if (binding.marketSellingContainer.isVisible) {
            if (!marketSellingFragment.isGoTopActionReady()) return
            marketSellingFragment.refreshAtTop()
        } else {
            if (!marketFragment.isGoTopActionReady()) return
            marketFragment.refreshAtTop()
        }
    }

    /**
     * Shows the homepage and hides the overlay at once, with no animation. Once the fragment is
     * shown, params are parsed as MarketFragmentParam and that tab is opened. Null params, or a
     * null parse result, open nothing.
     */
    fun openSearchWithParams(params: String?) {
        binding.marketSellingContainer.invisible()
        binding.homepageContainer.visible()
        runOnShown {
            if (params == null) return@runOnShown
            // Posting defers showTab to the container's message queue. It is skipped if the host
            // is finishing by then.
            binding.homepageContainer.post {
                if (finishing) return@post
                (JsonHelper.getInstance().fromJson(params, MarketFragmentParam::class.java, false, false))?.let {
                    marketFragment.showTab(it)
                }
            }
        }
    }

    companion object {
        const val TAG_MARKET_FRAGMENT = "tab_market"
        const val TAG_MARKET_SELLING_FRAGMENT = "tab_market_selling"

        fun newInstance(): MarketTabsFragment {
            return MarketTabsFragment()
        }
    }

}
