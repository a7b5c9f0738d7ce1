/*
 * Shows a trending page by placing one lazily created tabs child fragment into R.id.container and
 * passing show, hide and scroll-to-top calls down to it. The scroll calls reach the child only
 * while it reports that it is ready. The game-switch receiver is registered in onLazyInit and
 * unregistered in onDestroyView. On each game switch, once this fragment is shown, the old child
 * is torn down and a new one is attached.
 */
package com.netease.buff.trending.ui.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.buff.core.BaseFragment2
import ui.dialog.SafeLazy
import com.netease.buff.databinding.TrendingV2FragmentBinding
import app.game.GameConfig
import app.ui2.ScrollToTop
import com.netease.buff.R

internal class TrendingV2Fragment : BaseFragment2(), ScrollToTop {

    private lateinit var binding: TrendingV2FragmentBinding

    /**
     * The forwarding methods read the child through getNullable, while populate and
     * resetChildFragment use getSynchronized.
     */
    private val lazyFragment = SafeLazy { TrendingV2TabsFragment.create() }

    override fun goTop() {
        if (lazyFragment.getNullable()?.isGoTopActionReady() == true) {
            lazyFragment.getNullable()?.goTop()
        }
    }

    override fun goTopWithRefresh() {
        if (lazyFragment.getNullable()?.isGoTopActionReady() == true) {
            lazyFragment.getNullable()?.goTopWithRefresh()
        }
    }

    override fun isAlreadyAtTop(): Boolean {
        return lazyFragment.getNullable()?.isGoTopActionReady() == true && lazyFragment.getNullable()?.isAlreadyAtTop() == true
    }

    override fun isGoTopActionReady(): Boolean {
        // Readiness needs this fragment to be initialized and shown, and its child to be ready.
        return initialized && shown && lazyFragment.getNullable()?.isGoTopActionReady() == true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TrendingV2FragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onLazyInit() {
        GameConfig.instance.registerReceiver(lazyInitListener)

        populate()
    }

    private inner class LazyInitListener : GameConfig.GameSwitchReceiver() {
        override fun onGameSwitched() {
            // runOnShown delays the rebuild until the page is visible.
            runOnShown {
                resetChildFragment()

                populate()
            }
        }
    }

    private val lazyInitListener = LazyInitListener()

    /**
     * The order matters: clear the child's state, remove it synchronously, then reset the lazy
     * holder so that populate gets a fresh instance from getSynchronized.
     */
    private fun resetChildFragment() {
        lazyFragment.getSynchronized().resetState()

        childFragmentManager.beginTransaction()
            .remove(lazyFragment.getSynchronized())
            .commitNow()

        lazyFragment.reset()
    }

    private fun populate() {
        val fragment = lazyFragment.getSynchronized()
        // commitNow attaches the child before notifyShown runs on the next line.
        childFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commitNow()

        fragment.notifyShown()
    }

    override fun onShown() {
        super.onShown()

        // A child that exists but is not attached gets no show notice.
        lazyFragment.getNullable()?.takeIf { it.isAdded }?.notifyShown()
    }

    override fun onHidden() {
        super.onHidden()

        lazyFragment.getNullable()?.notifyHidden()
    }

    override fun refreshAtTop() {
        if (lazyFragment.getNullable()?.isGoTopActionReady() == true) {
            lazyFragment.getNullable()?.refreshAtTop()
        }
    }

    override fun onDestroyView() {
        // This undoes the registration made in onLazyInit.
        GameConfig.instance.unregisterReceiver(lazyInitListener)

        super.onDestroyView()
    }
}
