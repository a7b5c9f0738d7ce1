package app.listing.sell

import com.netease.buff.account.model.User
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.widget.view.SellingPriceEditText

// The selling panel's rows (SellingItemViewHolder) call these members of the price field in these forms.

fun SellingPriceEditText.setDiffPrice(value: String) {
    diffPrice = value
}

/** Opens the soft keyboard on the price field's input ([SellingPriceEditText.refreshEditText]). */
fun SellingPriceEditText.visibleKeyboard() = refreshEditText()

fun Coupon.id(): String = id

fun User.bargainEnabled(): Boolean = bargainEnabled
