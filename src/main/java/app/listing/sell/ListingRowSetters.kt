/*
 * Each function assigns its argument, unchanged, to the same-named property of its receiver: the
 * price field's texts and diff price, the view model's search keyword, or a state flow's value.
 */
package app.listing.sell

import com.netease.buff.widget.view.ListingPriceEditText
import kotlinx.coroutines.flow.MutableStateFlow
import sell.ListingViewModel

// The listing rows set these properties in their setter form.

fun ListingPriceEditText.setHintString(value: String) {
    hintString = value
}

fun ListingPriceEditText.setShorterHintString(value: String) {
    shorterHintString = value
}

fun ListingPriceEditText.setFocusHintString(value: String) {
    focusHintString = value
}

fun ListingPriceEditText.setInputRange(value: String) {
    inputRange = value
}

fun ListingPriceEditText.setDiffPrice(value: String) {
    diffPrice = value
}

fun ListingViewModel.setSearchKeyword(keyword: String?) {
    searchKeyword = keyword
}

fun <T> MutableStateFlow<T>.setValue(value: T) {
    // Assigning a value equal to the current one leaves the flow as it is, so its collectors are
    // not called again.
    this.value = value
}
