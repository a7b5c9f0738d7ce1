/*
 * Names string ids from R.string in a stateless object, each member a compile-time Int constant
 * equal to its R.string id. Many names keep the resource's snake_case form, including its core_
 * prefix, while others are renamed to camelCase. Search the string resources for the R name on the
 * right, not the member name.
 */
package resources

import com.netease.buff.R

/**
 * String resources under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIds2 {
    /**
     * Each value reads R.string directly, so renaming or removing a string resource fails the
     * build at the matching line here instead of failing at run time.
     */
    const val averageWearPrefix = R.string.average_wear_prefix
    const val balanceNotEnough = R.string.balance_not_enough
    const val balanceNotEnoughWithAmount = R.string.balance_not_enough_with_amount
    const val bargainFinishConfirm = R.string.bargain_finish_confirm
    const val bargainFinishMessage = R.string.bargain_finish_message
    const val bargainFinishTitle = R.string.bargain_finish_title
    /**
     * cancel is R.string.cancel, which Res.cancel also aliases; core_cancel and result_cancel are
     * different resources.
     */
    const val cancel = R.string.cancel
    const val checkPurchasesHint = R.string.check_purchases_hint
    const val core_after_supply_confirmation_your_purchase_will_expire_after_24_hours = R.string.core_after_supply_confirmation_your_purchase_will_expire_after_24_hours
    const val core_cancel = R.string.core_cancel
    const val core_check_compensation_progress = R.string.core_check_compensation_progress
    const val core_check_settlement_progress = R.string.core_check_settlement_progress
    /**
     * There are three separate login confirmation strings: core_confirm_login,
     * core_login_to_confirm_payment_content and its _2 variant.
     */
    const val core_confirm_login = R.string.core_confirm_login
    const val core_deliver_for_payment = R.string.core_deliver_for_payment
    const val core_dialog_content_positive_cancel = R.string.core_dialog_content_positive_cancel
    const val core_login_to_confirm_payment_content = R.string.core_login_to_confirm_payment_content
    const val core_login_to_confirm_payment_content_2 = R.string.core_login_to_confirm_payment_content_2
    const val core_payment_confirmed_check_rental_progress = R.string.core_payment_confirmed_check_rental_progress
    const val core_payment_confirmed_login_steam = R.string.core_payment_confirmed_login_steam
    const val core_rent_in_on_history_positive_text = R.string.core_rent_in_on_history_positive_text
    const val core_rent_in_unknown_notice = R.string.core_rent_in_unknown_notice
    /**
     * Four locked-asset strings split two ways, payment or return and deliver-for or waiting-for,
     * with one id for each combination.
     */
    const val core_rental_asset_locked_need_to_deliver_for_payment = R.string.core_rental_asset_locked_need_to_deliver_for_payment
    const val core_rental_asset_locked_need_to_deliver_for_return = R.string.core_rental_asset_locked_need_to_deliver_for_return
    const val core_rental_asset_locked_waiting_for_payment = R.string.core_rental_asset_locked_waiting_for_payment
    const val core_rental_asset_locked_waiting_for_return = R.string.core_rental_asset_locked_waiting_for_return
    const val core_return_assets = R.string.core_return_assets
    /**
     * The five core_sending_ strings are separate ids; the two issue_capturing_note ones differ
     * only by delivery or return.
     */
    const val core_sending_delivery_issue_capturing_note = R.string.core_sending_delivery_issue_capturing_note
    const val core_sending_payment_notification_to_seller = R.string.core_sending_payment_notification_to_seller
    const val core_sending_rental_deposit_return_notification_to_buyer = R.string.core_sending_rental_deposit_return_notification_to_buyer
    const val core_sending_return_issue_capturing_note = R.string.core_sending_return_issue_capturing_note
    const val core_sending_settlement_notification_to_buyer = R.string.core_sending_settlement_notification_to_buyer
    const val core_sticker_premium_rate_calc_desc = R.string.core_sticker_premium_rate_calc_desc
    const val core_supply = R.string.core_supply
    const val core_supply_prompt_title = R.string.core_supply_prompt_title
    const val core_view_purchase_records = R.string.core_view_purchase_records
    const val core_we_arranged_for_transaction = R.string.core_we_arranged_for_transaction
    const val createOrderUndetermined = R.string.create_order_undetermined
    const val filter_only = R.string.filter_only
    /**
     * filter_time_range and filter_time_range_labeled are two separate strings, and filter_only is
     * a third.
     */
    const val filter_time_range = R.string.filter_time_range
    const val filter_time_range_labeled = R.string.filter_time_range_labeled
    const val goToMarket = R.string.go_to_market
    const val later = R.string.later
    /**
     * paidAutoDelivery and paidManualDelivery are two separate ids, one for each delivery mode
     * they name.
     */
    const val paidAutoDelivery = R.string.paid_auto_delivery
    const val paidManualDelivery = R.string.paid_manual_delivery
    const val result_cancel = R.string.result_cancel
    const val sellCountFormat = R.string.sell_count_format
    const val stickerPremiumSubtitle = R.string.sticker_premium_subtitle
    const val stickerPremiumTitle = R.string.sticker_premium_title
    /**
     * The target type labels have a default id and a post id.
     */
    const val targetTypeDefaultLabel = R.string.target_type_default_label
    const val targetTypePostLabel = R.string.target_type_post_label
    /**
     * text_be_delivered and text_to_be_confirmed keep the snake_case of their resources.
     */
    const val text_be_delivered = R.string.text_be_delivered
    const val text_to_be_confirmed = R.string.text_to_be_confirmed
    const val topUp = R.string.top_up
    const val viewPurchases = R.string.view_purchases
}
