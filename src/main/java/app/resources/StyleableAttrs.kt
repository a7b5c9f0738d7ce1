/*
 * Exposes the attribute arrays and index constants of three custom views. A view passes its array
 * to obtainStyledAttributes and reads each attribute from the returned TypedArray at its index
 * constant.
 */
package app.resources

import com.netease.buff.R

/**
 * Custom view attributes under the names the code reads them by, joined to the one app `R`.
 */
object StyleableAttrs {
    @JvmField val ListingPriceEditText: IntArray = R.styleable.ListingPriceEditText
    /**
     * Each index is valid only with its own view's array. For example,
     * ListingPriceEditText_showClear read from a TypedArray obtained with SendingOffProgressView
     * would read a different attribute or none.
     */
    const val ListingPriceEditText_alignment = R.styleable.ListingPriceEditText_alignment
    const val ListingPriceEditText_endHint = R.styleable.ListingPriceEditText_endHint
    const val ListingPriceEditText_hint = R.styleable.ListingPriceEditText_hint
    const val ListingPriceEditText_hintStartOffset = R.styleable.ListingPriceEditText_hintStartOffset
    const val ListingPriceEditText_inputPattern = R.styleable.ListingPriceEditText_inputPattern
    const val ListingPriceEditText_prefix = R.styleable.ListingPriceEditText_prefix
    const val ListingPriceEditText_prefixScale = R.styleable.ListingPriceEditText_prefixScale
    const val ListingPriceEditText_showClear = R.styleable.ListingPriceEditText_showClear
    const val ListingPriceEditText_showCurrency = R.styleable.ListingPriceEditText_showCurrency
    const val ListingPriceEditText_showEndHint = R.styleable.ListingPriceEditText_showEndHint
    const val ListingPriceEditText_showError = R.styleable.ListingPriceEditText_showError
    const val ListingPriceEditText_showInputRange = R.styleable.ListingPriceEditText_showInputRange
    const val ListingPriceEditText_suffix = R.styleable.ListingPriceEditText_suffix
    const val ListingPriceEditText_suffixScale = R.styleable.ListingPriceEditText_suffixScale
    @JvmField val SellingPriceEditText: IntArray = R.styleable.SellingPriceEditText
    const val SellingPriceEditText_should_show_average_price = R.styleable.SellingPriceEditText_should_show_average_price
    @JvmField val SendingOffProgressView: IntArray = R.styleable.SendingOffProgressView
    const val SendingOffProgressView_maxProgress = R.styleable.SendingOffProgressView_maxProgress
    const val SendingOffProgressView_progress = R.styleable.SendingOffProgressView_progress
    const val SendingOffProgressView_strokeColor = R.styleable.SendingOffProgressView_strokeColor
    const val SendingOffProgressView_strokeWidth = R.styleable.SendingOffProgressView_strokeWidth
}
