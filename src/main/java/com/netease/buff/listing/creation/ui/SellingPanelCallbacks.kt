/*
 * Implements the selling panel's listener on top of the activity: visibility and total-price
 * events update views in the activity's binding, and the getters read pricing, bidding flags and
 * the seller note from the activity.
 */
package com.netease.buff.listing.creation.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.text.inSpans
import com.netease.buff.R
import currency.CurrencyHelper
import pricing.SellingPricing
import sellingview.SellingPanelListener
import util.appendText
import extensions.color
import utils.fadeIn
import utils.fadeOut

internal class SellingPanelCallbacks(private val activity: SellingActivity) : SellingPanelListener {
    override fun onStackVisibilityChanged(visible: Boolean) {
        if (visible) {
            activity.binding.stack.fadeIn()
        } else {
            activity.binding.stack.fadeOut()
            // Hiding the stack toggle also unchecks it, so a hidden toggle never stays on.
            activity.binding.stack.isChecked = false
        }
    }

    override fun onTotalPriceChanged(price: Double) {
        val totalPrice = activity.binding.totalPrice
        totalPrice.text = SpannableStringBuilder().apply {
            // The activity serves as the Context for colors and strings.
            val view: Context = activity
            // The label is colored with main_accent; the price that follows is formatted with
            // text_secondary.
            inSpans(ForegroundColorSpan(view.color(R.color.main_accent))) {
                appendText(view.getString(R.string.bottom_bar_totalPrice))
            }
            appendText(" ")
            appendText(CurrencyHelper.priceFormat(price, color = view.color(R.color.text_secondary)))
        }
    }

    override fun getPricing(): SellingPricing {
        return activity.pricing
    }

    override fun isBiddingEnabled(): Boolean {
        return activity.isBiddingEnabled
    }

    override fun isNonBiddingEnabled(): Boolean {
        return activity.isNonBiddingEnabled
    }

    override fun getSellerNote(): String {
        return activity.spinnerSellerNote
    }

    override fun onBack() {
        activity.onBackPressed()
    }
}
