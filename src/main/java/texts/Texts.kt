package texts

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object Texts {
    const val bargainMessageBuyerPending = R.string.bargain_message_buyer_pending
    const val bargainMessagePassed = R.string.bargain_message_passed
    const val bargainMessageSellerPending = R.string.bargain_message_seller_pending
}
