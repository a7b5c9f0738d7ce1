/*
 * Coroutine block that starts the pay button's progress only if the shared flag is still false
 * when it runs. A write to the BooleanRef before that point suppresses it.
 */
package com.netease.buff.userCenter.pay

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class ResumePaymentJob(
    private val flag: Ref.BooleanRef,
    private val activity: SplitPayActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!flag.element) activity.binding.inputView.payButton.startProgress()
    }
}
