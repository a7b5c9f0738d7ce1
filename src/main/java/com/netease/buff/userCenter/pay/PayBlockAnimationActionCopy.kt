/*
 * Slides the pay block out with ViewSlideAnimator, and skips the hide whenever activity.resumed()
 * returns true.
 */
package com.netease.buff.userCenter.pay

import app.ui2.ViewSlideAnimator

internal class PayBlockAnimationActionCopy(private val activity: PayActivity) : () -> Unit {

    override fun invoke() {
        if (activity.resumed()) return
        val payBlock = activity.binding.payBlock
        ViewSlideAnimator.hideWithSlide(payBlock)
    }
}
