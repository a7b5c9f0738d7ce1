package app.listing.sell

import origin.OriginPage

/**
 * The typed text is exposed separately from the numeric price passed to setPrice.
 */
interface ListingPriceView {
    val priceModel: OriginPage

    fun setPriceVisible(show: Boolean)

    fun setPrice(price: Double)

    val isEditable: Boolean

    val isValid: Boolean

    val inputText: String

    fun clearInput()
}

// The selling panel's list (SellingItemsAdapter) reads the properties above in their call form.

fun ListingPriceView.getPriceModel(): OriginPage = priceModel

fun ListingPriceView.isEditable(): Boolean = isEditable

fun ListingPriceView.isValid(): Boolean = isValid

fun ListingPriceView.getInputText(): String = inputText
