/*
 * Reacts to each finished edit of the activity's input field by clearing any error shown on it and
 * recomputing the average price.
 */
package com.netease.buff.market.activity.market.batchBuy

import android.text.Editable
import android.text.TextWatcher

internal class ErrorClearingWatcher(private val activity: BatchBuyActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        activity.binding.inputField.error = null
        activity.updateAveragePrice()
    }

    /**
     * Only the after-edit callback does any work; this one and the next are empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
