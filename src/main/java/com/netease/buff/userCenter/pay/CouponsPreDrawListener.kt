/*
 * Once layout is done, swaps the coupons block for a placeholder and grows the placeholder to the
 * block's measured height over 300 ms. PlaceholderHeightUpdater sets the height on each frame, and
 * CouponsHideAnimatorListener then fades the block back in. onPreDraw returns the constructor's
 * result, which decides whether this frame draws.
 */
package com.netease.buff.userCenter.pay

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import extensions.hide
import extensions.show

internal class CouponsPreDrawListener(
    private val view: View,
    private val observer: ViewTreeObserver,
    private val rootView: View,
    private val result: Boolean,
    private val activity: PayActivity
) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        val viewTreeObserver = view.viewTreeObserver
        // A dead observer can't be used, so removal falls back to rootView's observer; either way
        // this listener runs once.
        val targetObserver = if (observer.isAlive) observer else {
            rootView.viewTreeObserver
        }
        targetObserver.removeOnPreDrawListener(this)

        val couponsBlock = activity.binding.couponsBlock
        // The target height includes the bottom margin, so a 120 px block with a 16 px margin
        // gives 136; the cast throws if the params are not margin params.
        val couponsHeight = couponsBlock.height + (activity.binding.couponsBlock.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

        activity.binding.couponsBlock.hide()
        activity.binding.couponsBlockPlaceHolder.show()

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300L
        animator.addUpdateListener(PlaceholderHeightUpdater(activity,couponsHeight))
        animator.addListener(CouponsHideAnimatorListener(activity))
        animator.start()
        return result
    }
}
