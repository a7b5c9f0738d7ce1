/*
 * A delayed callback that shows the fee-loading text only while the fee request is still running
 * and the entered amount still matches the one it was scheduled for. This keeps quick responses
 * from flashing the loading text.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.R
import kotlin.jvm.internal.Ref

/**
 * 通过协程延迟做 fee 同步加载状态展示处理.
 */
class FeeLoadingDelayCoroutine(
    private val done: Ref.BooleanRef,
    private val watcher: HuaBeiAmountWatcher,
    private val amount: Double,
    private val activity: RechargeActivity
) : () -> Unit {
    override fun invoke() {
        if (done.element) return
        if (watcher.matchesCurrentAmount(amount).not()) return
        activity.showFee(activity.getString(R.string.recharge__huaBei_fee_loading))
    }
}
