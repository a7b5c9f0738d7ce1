package com.netease.buff.market.filters.ui.time

import android.view.View
import android.view.ViewTreeObserver

/** One-shot listener that reports the layout's height to the hosting activity before the first draw. */
class TimeRangePickerPreDrawListener(val view: View, val observer: ViewTreeObserver, val otherView: View, val result: Boolean, val fragment: TimeRangePickerFragment): ViewTreeObserver.OnPreDrawListener {
    /**
     * Same one-shot removal as the date picker listener, but it reports the whole root layout
     * height; returning false cancels this draw pass.
     */
    override fun onPreDraw(): Boolean {
        view.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(this)
        } else otherView.viewTreeObserver.removeOnPreDrawListener(this)

        (fragment.hostActivity as TimeRangePickerActivity).updateContentHeight(fragment.binding.root.height)

        return result
    }
}
