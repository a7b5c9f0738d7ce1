/*
 * Maps the auction bid dialogs' string names to their resource ids as compile-time int constants.
 * Each can be passed straight to getString or used in a when branch.
 */
package app.resources

import com.netease.buff.R

/**
 * Strings of the auction bid dialogs (`BidDialogs`), which reads them as flat fields.
 */
object BidDialogStrings {
    const val CN_CURRENCY = R.string.cn_currency
    const val dialog_btn_bid_help = R.string.dialog_btn_bid_help
    const val s_auction_bid = R.string.s_auction_bid
    const val s_auction_bid_dialog_title = R.string.s_auction_bid_dialog_title
    const val s_auction_bidding_price = R.string.s_auction_bidding_price
    const val s_auction_deposit_price = R.string.s_auction_deposit_price
    const val s_auction_modify_bid = R.string.s_auction_modify_bid
    /**
     * The modify-bid tip comes as two separate strings, a prefix and a suffix, each with its own
     * id.
     */
    const val s_auction_modify_bid_price_tip_prefix = R.string.s_auction_modify_bid_price_tip_prefix
    const val s_auction_modify_bid_price_tip_suffix = R.string.s_auction_modify_bid_price_tip_suffix
    const val s_auction_my_original_bidding_price = R.string.s_auction_my_original_bidding_price
    const val s_auction_new_bidding_price = R.string.s_auction_new_bidding_price
    const val s_auction_tips_deposit = R.string.s_auction_tips_deposit
}
