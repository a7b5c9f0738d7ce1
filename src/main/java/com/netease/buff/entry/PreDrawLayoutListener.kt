/*
 * Sizes the trades panel once, right before a draw: the listener removes itself, sets tradesView
 * to 84% of the container width (for example 1000 px gives 840), and returns keepListener as its
 * answer for that draw.
 */
package com.netease.buff.entry

import android.view.View
import android.view.ViewTreeObserver

class PreDrawLayoutListener(
    private val view: View,
    private val observer: ViewTreeObserver,
    private val contentView: View,
    private val keepListener: Boolean,
    private val activity: MainActivity
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        view.viewTreeObserver
        // A dead observer cannot be changed, so removal then goes through the content view's
        // current observer.
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(this)
        } else {
            contentView.viewTreeObserver.removeOnPreDrawListener(this)
        }
        // 面板宽度设为容器宽度的 84%
        activity.getBindingStatic().tradesView.layoutParams.width = (activity.getBindingStatic().container.width * 0.84f).toInt()
        // True lets this frame draw, while false cancels it.
        return keepListener
    }
}
