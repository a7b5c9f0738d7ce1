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
