/*
 * Once an edit finishes, reloads the activity's market items and then binds the new text as a
 * converted-price hint on the localized price view.
 */
package com.netease.buff.market.activity.market.batchBuy

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import app.like.bindConvertedPriceHint

internal class LocalizedPriceWatcher(private val activity: BatchBuyActivity) : TextWatcher {
    @SuppressLint("SetTextI18n")
    override fun afterTextChanged(editable: Editable) {
        activity.refreshMarketItems()

        activity.binding.localizedPriceView.bindConvertedPriceHint(editable)
    }

    /**
     * Neither this callback nor the next does anything.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
