/*
 * Watches the amount field and starts a fee load whenever the text becomes a positive number while
 * a HuaBei account is selected. matchesCurrentAmount is the shared guard that the fee classes call
 * before and after their async steps, so results for an outdated amount or account are dropped.
 * launchLoadFee runs LoadFeeCoroutine on the UI scope and also serves as the retry entry point.
 */
package com.netease.buff.recharge_withdraw

import android.text.Editable
import android.text.TextWatcher
import com.netease.buff.userCenter.model.HuaBeiAccountInfo
import kotlinx.coroutines.Job
import utils.launchOnUi
import util.toCents as normalizedAmount

/**
 * 华呗相关业务需要按照充值金额来动态加载 feeText.
 */
class HuaBeiAmountWatcher(private val activity: RechargeActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        // Blank, non-numeric, zero and negative input all become null here, which clears the fee
        // text.
        val amount = editable?.toString()?.toDoubleOrNull()?.let { if (it > 0) it else null }
        if (amount == null) {
            activity.showFee("")
            activity.huaBeiSelected = true
            return
        }
        if (matchesCurrentAmount(amount).not()) return
        launchLoadFee(amount, false)
    }

    fun matchesCurrentAmount(originalAmount: Double): Boolean {
        if (activity.selectedAccount !is HuaBeiAccountInfo) return false
        // Both sides are normalized the same way before comparing, and a null amount from the
        // activity never matches.
        return (activity.getAmount()?.normalizedAmount()) == originalAmount.normalizedAmount()
    }

    fun launchLoadFee(originalAmount: Double, showInstantly: Boolean): Job {
        return activity.launchOnUi { LoadFeeCoroutine(this@HuaBeiAmountWatcher, originalAmount, activity, showInstantly)() }
    }
}
