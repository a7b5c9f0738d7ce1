/*
 * Builds the confirmation dialogs shown during a bid. showDepositDialog and showBidChangeDialog
 * each choose two price rows, a tip and a confirm label, then pass them to showBidDialog, which
 * inflates one shared layout, fills it and wires its buttons. Each price row is drawn by
 * buildPriceText. The caller's onCancel or onConfirm runs after the matching button closes the
 * dialog, so a caller waiting on one of them resumes only after the dialog is gone.
 */
package app.auction.bid

import android.content.Context
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import com.netease.buff.databinding.DialogBidBinding
import app.endpoints.ApiEndpoints
import app.resources.ColorRes
import w8.DialogStyles
import app.resources.BidDialogStrings as R
import extensions.color
import util.launchable
import app.util.setSafeOnClickListener
import extensions.toPriceString
import com.netease.buff.entry.WebActivity
import ui.dialog.DialogBuilderHelper

object BidDialogs {

    /**
     * A null price falls back to defaultValueIfEmpty. Callers here never pass that argument, so a
     * null price becomes 0.0 and is shown as "-". The price text gets the price color and 1.4x
     * size, and the currency after it stays plain. For example, null gives "-" at 1.4x in the
     * price color, followed by a space and the currency.
     */
    fun Double?.buildPriceText(defaultValueIfEmpty: Double = 0.0, res: Resources): SpannableStringBuilder {
        val price = this ?: defaultValueIfEmpty
        val priceString = price.toPriceString()
        val currency = res.getString(R.CN_CURRENCY)
        val totalText = SpannableStringBuilder().apply {
            val priceColor = res.color(ColorRes.price)
            val colorSpan = ForegroundColorSpan(priceColor)
            val colorStart = length
            val relativeSizeSpan = RelativeSizeSpan(1.4f)
            val relativeSizeStart = length
            // A price of zero or below shows "-" instead of a number.
            if (price <= 0) {
                append("-")
            } else {
                append("$priceString")
            }
            val relativeSizeEnd = length
            // INCLUSIVE_EXCLUSIVE spans do not grow when text is appended at their end, so the
            // currency appended afterwards keeps normal size and color.
            setSpan(relativeSizeSpan, relativeSizeStart, relativeSizeEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val colorEnd = length
            setSpan(colorSpan, colorStart, colorEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            append(" $currency")
        }
        return totalText
    }

    fun showDepositDialog(
        context: Context,
        depositPrice: Double,
        myBidPrice: Double,
        onCancel: () -> Unit,
        onConfirm: () -> Unit
    ) {
        // In the deposit dialog, the first row is the deposit to pay and the second row is the bid
        // it covers. Both are already Doubles, so neither row can show a null.
        val titleDepositPrice = R.s_auction_deposit_price
        val titleBiddingPrice = R.s_auction_bidding_price
        showBidDialog(
            context = context,
            firstLineTitleRes = titleDepositPrice,
            firstLinePrice = depositPrice,
            secondLineTitleRes = titleBiddingPrice,
            secondLinePrice = myBidPrice,
            tipText = context.resources.getString(R.s_auction_tips_deposit),
            confirmButtonRes = R.s_auction_bid,
            onCancel = onCancel,
            onConfirm = onConfirm
        )
    }

    fun showBidChangeDialog(
        context: Context,
        lastMyBidPrice: Double?,
        myNewBidPrice: Double,
        onCancel: () -> Unit,
        onConfirm: () -> Unit,
    ) {
        // The first row is the previous bid. If lastMyBidPrice is null, it shows as "-" through
        // buildPriceText.
        val titleMyBidPrice = R.s_auction_my_original_bidding_price
        val myBidPrice = myNewBidPrice
        val tipText = SpannableStringBuilder().apply {
            val resources = context.resources
            append(resources.getString(R.s_auction_modify_bid_price_tip_prefix))
            // colorStart is taken after the prefix is appended, so only the suffix gets the
            // highlight color.
            val colorStart = length
            val tipColor = resources.color(ColorRes.tip_highlight)
            val tipColorSpan = ForegroundColorSpan(tipColor)
            append(resources.getString(R.s_auction_modify_bid_price_tip_suffix))
            val colorEnd = length
            setSpan(tipColorSpan, colorStart, colorEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        val titleBiddingPrice = R.s_auction_new_bidding_price
        val confirmText = R.s_auction_modify_bid
        showBidDialog(
            context = context,
            confirmButtonRes = confirmText,
            firstLineTitleRes = titleMyBidPrice,
            firstLinePrice = lastMyBidPrice,
            secondLineTitleRes = titleBiddingPrice,
            secondLinePrice = myBidPrice,
            tipText = tipText,
            onCancel = onCancel,
            onConfirm = onConfirm
        )
    }

    /**
     * Used by both dialogs above. titleRes keeps its default here, so both show the same title.
     */
    fun showBidDialog(
        context: Context,
        @Suppress("SameParameterValue")
        titleRes: Int = R.s_auction_bid_dialog_title,
        firstLineTitleRes: Int,
        firstLinePrice: Double?,
        secondLineTitleRes: Int,
        secondLinePrice: Double?,
        tipText: CharSequence,
        confirmButtonRes: Int,
        onCancel: () -> Unit,
        onConfirm: () -> Unit,
    ) {
        val binding = DialogBidBinding.inflate(LayoutInflater.from(context))
        // The dialog is built with setCancelable(false), so the buttons below are the intended way
        // to close it.
        val dialog = DialogBuilderHelper.Builder(context, DialogStyles.bid_dialog)
            .setView(binding.root)
            .setCancelable(false)
            .build()
        with(binding) {
            val res = context.resources

            title.setText(titleRes)

            firstLine.title.text = res.getString(firstLineTitleRes)
            firstLine.price.text = firstLinePrice.buildPriceText(
                res = res
            )

            secondLine.title.text = res.getString(secondLineTitleRes)
            secondLine.price.text = secondLinePrice.buildPriceText(
                res = res
            )

            tip.text = tipText

            confirm.text = res.getString(confirmButtonRes)

            // Opens the bid FAQ page in a WebActivity, with the help label as its title. This
            // leaves the dialog open.
            help.setSafeOnClickListener {
                val launchable = context.launchable()
                val title = context.getString(R.dialog_btn_bid_help)
                val url = ApiEndpoints.helpBidFaq()
                WebActivity.launch(launchable, url = url, title = title)
            }

            // The dialog is dismissed before onCancel runs, so the caller's continuation starts
            // after the dialog has closed.
            cancel.setSafeOnClickListener {
                dialog.dismiss()
                onCancel()
            }
            confirm.setSafeOnClickListener {
                dialog.dismiss()
                onConfirm()
            }
        }
        dialog.show()
    }

}
