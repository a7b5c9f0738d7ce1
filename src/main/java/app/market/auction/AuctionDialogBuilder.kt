/*
 * Shows the auction-related confirmation dialogs, each filled from string resources. Four of them
 * go through ConfirmDialog with a handler that dismisses the dialog before doing its work. The
 * object keeps no state of its own: callers pass the activity or context and a callback to run on
 * confirmation. The deposit rule dialog works differently. It inflates its own layout and keeps
 * its confirm button disabled through a ten-second countdown, which runs as a coroutine on the
 * hosting activity.
 */
package app.market.auction

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import com.netease.buff.databinding.DepositRuleDialogBinding
import display.ScreenUtils
import goodsstate.GoodsStateManager
import app.like.formatDefaultCurrency
import com.netease.buff.R
import app.userinfo.config.UserInfoConfig
import extensions.findBuffActivity
import kotlinx.coroutines.launch
import extensions.disable
import extensions.enable
import extensions.onClick
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.AuctionConfig
import kotlinx.coroutines.delay
import ui.dialog.ConfirmDialog
import ui.dialog.DialogBuilderHelper
import ui.dialog.HtmlFormatter

object AuctionDialogBuilder {
    /**
     * This dialog only informs: the OK handler just dismisses it, and the message fills in the
     * configured payment hours.
     */
    fun showAuctionPrompt(activity: BuffActivity) {
        val auctionTitle = activity.getString(R.string.owners__res_00911)
        val auctionMessage = activity.getString(R.string.market_auction_payment_hours, AuctionConfig.paymentHours)
        val okBtnText = activity.getString(R.string.market_auction_bidding_r6_2)
        ConfirmDialog.show(activity, title = auctionTitle, message = auctionMessage, isHtml = false, okBtn = okBtnText, crossIconIsGone = true) { _, dialog -> dialog.dismiss() }
    }

    /**
     * Cancellation starts only after the user confirms, and the dialog is dismissed first. The
     * order id and the success callback are then handed to AuctionCancelHelper.cancelOrder.
     */
    fun showCancelOrderConfirm(activity: BuffActivity, game: String, auctionOrderId: String, cancelOrderSucceeded: () -> Unit) {
        val title = activity.getString(R.string.market_auction_auction_r1)
        val message = activity.getString(R.string.market_auction_auction_r2)

        ConfirmDialog.show(activity, title = title, message = message,
                isHtml = true) { _, dialog ->
            dialog.dismiss()
            AuctionCancelHelper.cancelOrder(activity, game, auctionOrderId, cancelOrderSucceeded)
        }
    }

    /**
     * The buyout price is formatted in the default currency for the message, and onConfirm runs
     * after the dialog is dismissed.
     */
    fun showBuyoutConfirm(activity: BuffActivity, buyoutPrice: Double, onConfirm: () -> Unit) {
        val title = activity.getString(R.string.market_auction_buyout_first_r1)
        val message = activity.getString(R.string.market_auction_buyout_first_r2, buyoutPrice.formatDefaultCurrency())
        val okBtnText = activity.getString(R.string.market_auction_buyout_first_r3)
        val checkText = activity.getString(R.string.market_auction_buyout_check)
        ConfirmDialog.show(activity, title = title, message = message,
                isHtml = true,
                checkBox = checkText, okBtn = okBtnText) { _, dialog ->
            dialog.dismiss()
            onConfirm()
        }
    }

    /**
     * Shows the buyout rules in a dialog that can't be cancelled, whose confirm button becomes
     * usable only after the countdown.
     */
    fun showDepositRuleConfirm(context: Context, onConfirm: () -> Unit) {
        val bi = DepositRuleDialogBinding.inflate(LayoutInflater.from(context))
        val dialog = DialogBuilderHelper.Builder(context, R.style.DialogTheme).setView(bi.root).setCancelable(false).build()

        val resources = context.resources
        bi.title.setText(R.string.market_no_need_deposit_buyout_rule)
        bi.message.setText(HtmlFormatter.parseHtml(AuctionConfig.buyoutHelp))
        bi.message.movementMethod = ScrollingMovementMethod()
        // Caps the message height at three quarters of the screen so that long rule text scrolls;
        // for example, a 1600 px screen gives 1200 px.
        bi.message.maxHeight = ScreenUtils.getScreenHeight(context) * 3 / 4

        // This is the countdown start, shown in the label as, for example, "text (10s)".
        var remainingSeconds = 10
        val confirmText = resources.getString(R.string.market_i_am_sure_and_quick_trade)
        bi.confirm.text = "$confirmText ($remainingSeconds" + "s)"
        bi.confirm.disable()

        // The countdown and the click handler live in a coroutine on the BuffActivity found from
        // the context. If none is found, the button stays disabled.
        context.findBuffActivity()?.let { activity ->
            activity.launch {
                if (remainingSeconds > 0) {
                    delay(1000)

                    // Each pass follows a one-second wait. From 10, the labels go 9s down to 1s,
                    // then plain text at 0, with no wait after the last pass.
                    do {
                        --remainingSeconds

                        if (remainingSeconds == 0) {
                            bi.confirm.text = confirmText
                        } else {
                            bi.confirm.text = "$confirmText ($remainingSeconds" + "s)"
                        }
                        if (remainingSeconds > 0) {
                            delay(1000)
                        }
                    } while (remainingSeconds > 0)
                }

                // The button is enabled and wired only once the countdown ends, so confirming
                // takes at least ten seconds.
                bi.confirm.enable()
                bi.confirm.onClick {
                    dialog.dismiss()
                    onConfirm()
                }
            }
        }

        dialog.show()
    }

    /**
     * Marks the auction guide as not shown before displaying the dialog. Confirming notifies
     * GoodsStateManager with the inventory auction filter source.
     */
    fun showAuctionFilterPrompt(context: Context) {
        UserInfoConfig.setAuctionGuideShown(false)
        val title = context.getString(R.string.market_move_to_auction)
        val message = context.getString(R.string.market_auction_sell_replace_sell_r2)
        val confirmBtnText = context.getString(R.string.market_olt_result_got_it)
        val checkText = context.getString(R.string.market_ol_no_notification)
        ConfirmDialog.show(context, title = title, message = message,
            isHtml = true, checkBox = checkText,
            okBtn = confirmBtnText) { _, dialog ->
            dialog.dismiss()
            GoodsStateManager.notifyChanged(GoodsStateManager.Source.INVENTORY_FILTER_CAN_AUCTION)
        }
    }
}
