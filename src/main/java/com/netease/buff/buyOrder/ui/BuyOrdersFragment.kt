/*
 * Hosts the buy-order tabs of one game, currently a single pending tab. The game travels in the
 * "g" argument that newInstance sets and is read lazily with !!. A fragment built without
 * newInstance therefore fails when its pages are first created.
 */
package com.netease.buff.buyOrder.ui

import android.os.Bundle
import android.view.View
import com.netease.buff.R
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage

/**
 * The tabs of the user's buy orders of one game ([newInstance]'s game): the pending ones.
 */
class BuyOrdersFragment : AbstractTabsFragment() {

    companion object {
        fun newInstance(game: String): BuyOrdersFragment = BuyOrdersFragment().apply {
            arguments = Bundle().apply { putString("g", game) }
        }
    }

    private val game: String by lazy { arguments?.getString("g")!! }

    override fun createOrFindPagesInfo(): List<TabPage> = listOf(
        TabPage(BuyOrdersPendingFragment.newInstance(game), getString(R.string.buy_orders_pending_title), 0L)
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set after super so the base class's view setup is in place before the stripe and title
        // change.
        viewTabs.showStripe = true
        viewToolbar.setTitle(R.string.buy_orders_title)
    }
}
