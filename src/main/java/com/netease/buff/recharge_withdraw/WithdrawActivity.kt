package com.netease.buff.recharge_withdraw

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayoutMediator
import app.fragment.tabs.TabPagerAdapter
import app.withdrawmodel.WalletState
import app.withdrawmodel.WithdrawInfoState
import app.withdrawmodel.WithdrawViewModel
import com.netease.buff.core.BuffActivity
import com.netease.buff.R
import com.netease.buff.core.toastLong
import com.netease.buff.databinding.ActivityWithdrawBinding
import kotlinx.coroutines.launch

/**
 * The withdraw screen. It owns the [WithdrawViewModel] its pages share (balance, accounts and
 * limits) and shows the Alipay and the bank-card withdraw pages as tabs.
 */
class WithdrawActivity : BuffActivity() {

    private lateinit var binding: ActivityWithdrawBinding

    private val withdrawViewModel: WithdrawViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWithdrawBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.withdraw)
        // The Alipay balance and the bank-card balance are withdrawn on tabs of their own.
        val adapter = TabPagerAdapter(this)
        adapter.items += listOf(TabPagerAdapter.TabItem.FirstTab, TabPagerAdapter.TabItem.SecondTab)
        binding.viewPager.adapter = adapter
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, i -> tab.text = adapter.items[i].getTitle(this) }.attach()
        // A failed load is told to the user; the page stays as it is until it is reloaded.
        lifecycleScope.launch {
            withdrawViewModel.wallet.collect { state ->
                if (state is WalletState.Failed) toastLong(state.message)
            }
        }
        lifecycleScope.launch {
            withdrawViewModel.bankCards.collect { state ->
                if (state is WithdrawInfoState.Failed) toastLong(state.message)
            }
        }
    }
}
