package com.netease.buff.bank_card.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

/** The banks whose cards can be bound, where a bind screen asks for the bank; the picked one is answered back. */
class BankCardSupportListActivity : BaseListActivity() {

    override fun createFragment(): Fragment = BankCardSupportListFragment.create()
}
