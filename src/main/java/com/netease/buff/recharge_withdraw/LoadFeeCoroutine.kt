/*
 * Loads the HuaBei fee for one amount and shows it on the activity. It clears huaBeiSelected, then
 * shows a loading text either at once (on retry) or after a one-second delay through
 * FeeLoadingDelayCoroutine. It runs the fee request on the IO context and sets huaBeiSelected back
 * to true only on success. On failure it shows a failure text and makes the fee view retry with
 * FeeRetryAction.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import com.netease.buff.recharge_withdraw.network.response.RechargeFeeResponse
import kotlin.jvm.internal.Ref
import util.setClickAction
import sv.withIoContext
import com.netease.buff.core.network.OkResult

/**
 * fee 加载业务逻辑.
 */
class LoadFeeCoroutine(
    private val watcher: HuaBeiAmountWatcher,
    private val amount: Double,
    private val activity: RechargeActivity,
    private val showInstantly: Boolean
) {
    suspend operator fun invoke() {
        if (watcher.matchesCurrentAmount(amount).not()) return
        val result = run {
            // Shared with the delayed callback and set once the request returns, so a late
            // callback cannot overwrite the result with the loading text.
            val done = Ref.BooleanRef()
            activity.huaBeiSelected = false
            if (showInstantly) activity.showFee(activity.getString(R.string.recharge__huaBei_fee_loading))
            else activity.launchOnUIDelayed(1000) { FeeLoadingDelayCoroutine(done, watcher, amount, activity)() }
            withIoContext { FeeRequestCoroutine(amount)() }.also { done.element = true }
        }
        // Checked again because the user may have changed the amount or the account while the
        // request ran.
        if (watcher.matchesCurrentAmount(amount).not()) return
        when (result) {
            is OkResult<RechargeFeeResponse> -> {
                activity.huaBeiSelected = true
                activity.showFee(result.data.feeInfo.feeText)
            }
            is MessageResult -> {
                // A toast appears only on a retry; the load started by typing just shows the
                // failure text.
                if (showInstantly) activity.toastShort(result.message)
                activity.showFee(activity.getString(R.string.recharge__huaBei_fee_loadFailure))
                activity.binding.feeView.setClickAction(action = FeeRetryAction(watcher, amount))
            }
        }
    }
}
