/*
 * On each frame, sets the coupons placeholder's height to the target scaled by the animation
 * fraction, so 0.5 of 136 px gives 68 px.
 */
package com.netease.buff.userCenter.pay

import android.animation.ValueAnimator
import util.toRoundedInt

internal class PlaceholderHeightUpdaterCopy(
    private val activity: PayActivity,
    private val targetHeight: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(anim: ValueAnimator) {
        val placeholder = activity.binding.couponsBlockPlaceHolder
        val layoutParams = activity.binding.couponsBlockPlaceHolder.layoutParams

        layoutParams.height = toRoundedInt(targetHeight * anim.animatedFraction)
        // Assigning the params back makes the view request a new layout.
        placeholder.layoutParams = layoutParams
    }
}
