package com.netease.buff.recharge_withdraw

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.withdraw2.BankWithdrawFragment
import app.withdrawmodel.WalletState
import app.withdrawmodel.WithdrawInfoState
import app.withdrawmodel.WithdrawViewModel
import com.netease.buff.core.BuffActivity
import com.netease.buff.R
import com.netease.buff.core.toastLong
import com.netease.buff.databinding.ActivityWithdrawBinding
import kotlinx.coroutines.launch

/**
 * The withdraw screen. It owns the [WithdrawViewModel] its page shares (balance, accounts and
 * limits) and shows the bank-card withdraw page.
 */
class WithdrawActivity : BuffActivity() {

    private lateinit var binding: ActivityWithdrawBinding

    private val withdrawViewModel: WithdrawViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWithdrawBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.withdraw)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.withdrawContainer, BankWithdrawFragment())
                .commit()
        }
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
