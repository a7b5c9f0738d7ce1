/*
 * A click action that reloads the fee for the same amount and shows the loading text at once.
 */
package com.netease.buff.recharge_withdraw

/**
 * [showFeeOf] 加载失败时触发的重试方法.
 */
class FeeRetryAction(private val watcher: HuaBeiAmountWatcher, private val amount: Double) : () -> Unit {
    override fun invoke() {
        watcher.launchLoadFee(amount, true)
    }
}
