package com.netease.buff.buyOrder.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.BaseListActivity

/**
 * The user's buy orders (the "buy_order" entry of the user centre and of links), for the game its
 * "game" extra names, else the current game.
 */
class BuyOrdersActivity : BaseListActivity() {

    override fun createFragment(): Fragment = BuyOrdersFragment.newInstance(intent.getStringExtra("game") ?: PersistentConfig.currentGame)
}
