package com.netease.buff.wallet_log.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

/** The records of the wallet's recharges or withdrawals (Entry `recharge_log`, `withdraw_log`), one log on a screen of its own. */
class WalletRecordLogActivity : BaseListActivity() {

    override fun createFragment(): Fragment =
        WalletLogFragment.create(intent.getSerializableExtra(EXTRA_MODE) as? WalletLogFragment.Mode ?: WalletLogFragment.Mode.RECHARGE)

    companion object {
        const val EXTRA_MODE = "mode"
    }
}
