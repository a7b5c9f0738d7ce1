package com.netease.buff.wallet_deposit.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.netease.buff.R

/**
 * The pages of the deposit screen, one for each of [tabs].
 */
class DepositPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /** A page of the deposit screen: paying into the deposit or refunding it. */
    enum class DepositTab(private val titleRes: Int) {
        Recharge(R.string.deposit_tab_recharge),
        Refund(R.string.deposit_tab_refund);

        fun title(context: Context): String = context.getString(titleRes)
    }

    val tabs = mutableListOf<DepositTab>()

    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment = DepositFragment.create(tabs[position])
}
