/*
 * Removes itself on its first call, through the stored observer if it is still alive and otherwise
 * through the view's current observer. It then passes the picker's height to TimePickerActivity.
 */
package com.netease.buff.market.filters.ui.time

import android.view.View
import android.view.ViewTreeObserver
import com.netease.buff.databinding.DatePickerBinding

/** One-shot listener that reports the picker's height to the hosting activity before the first draw. */
class DatePickerPreDrawListener(val view: View, val observer: ViewTreeObserver, val otherView: View, val result: Boolean, val fragment: DatePickerFragment, val binding: DatePickerBinding): ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        view.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(this)
        } else otherView.viewTreeObserver.removeOnPreDrawListener(this)

        (fragment.hostActivity as TimePickerActivity).updateContentHeight(binding.datePicker.height)

        // The fragment passes false here, which cancels only this frame.
        return result
    }
}
