package com.netease.buff.tradeUpContract.ui.list

import android.os.Bundle
import com.netease.buff.core.BuffActivity

/** The current user's trade-up contracts ([TradeUpContractListFragment]), opened by the contract list entry. */
class TradeUpContractListActivity : BuffActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentFragment(savedInstanceState) { TradeUpContractListFragment() }
    }
}
