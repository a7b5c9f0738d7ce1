/*
 * Fades the activity's coupons block back in when an animator ends, and ignores start, cancel and
 * repeat events.
 */
package com.netease.buff.userCenter.pay

import android.animation.Animator
import utils.fadeIn

internal class CouponsHideAnimatorListener(private val activity: PayActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    /**
     * CouponsPreDrawListener adds this listener to its placeholder growth animator, so the block
     * reappears once the placeholder reaches full height.
     */
    override fun onAnimationEnd(animator: Animator) {
        val couponsBlock = activity.binding.couponsBlock
        couponsBlock.fadeIn()
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
