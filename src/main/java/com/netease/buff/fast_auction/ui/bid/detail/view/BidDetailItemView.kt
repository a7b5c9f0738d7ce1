/*
 * Renders one row of the bid detail timeline. There is one bind method per item kind: settled,
 * bid, buyout and deposit paid. Each fills the time, status and price texts, chooses which of the
 * three flags and the give-up button are visible, and finishes with updateTimeLine. Every bind
 * method hides the flags it does not use, so nothing from an earlier bind stays visible. A visible
 * give-up button opens a confirm dialog, and only confirming calls the contract's giveUp.
 */
package com.netease.buff.fast_auction.ui.bid.detail.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.color
import androidx.core.text.scale
import com.netease.buff.R
import com.netease.buff.databinding.BidDetailItemBinding
import contract.BidGiveUpContract
import app.like.formatDefaultCurrency
import model.BidDetailItem
import ui.dialog.ConfirmDialog
import ui.dialog.HighlightTextFormatter
import util.appendText
import extensions.hide
import extensions.resolveColor
import utils.resolveDrawable
import extensions.resolveString
import extensions.setOnClick
import extensions.setVisible
import extensions.show

internal class BidDetailItemView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this as the parent attaches the layout's children directly to this
     * ConstraintLayout.
     */
    val binding = BidDetailItemBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Full list width with content height, unless a parent later assigns other params.
     */
    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Passes fixed flags to formatTimestamp; every caller hands in a record time multiplied by
     * 1000.
     */
    fun formatTime(tsSeconds: Long): String {
        return HighlightTextFormatter.formatTimestamp(tsSeconds, false, true, false)
    }

    fun bindSettled(item: BidDetailItem.Settled) {
        val record = item.info
        binding.timeText.text = formatTime(record.settleTime * 1000)

        // Falls back to the default color when the record has no state color.
        val statusColor = resolveColor(record.stateColor?.colorAttr ?: R.color.colorDefault)
        binding.statusText.text = record.statusText
        binding.statusText.setTextColor(statusColor)
        binding.priceText.text = record.price.formatDefaultCurrency()
        binding.priceText.setTextColor(resolveColor(R.color.colorDefault))

        // A settled row never shows a flag or the give-up button.
        binding.giveUpBiding.hide()
        binding.bidLeadingFlag.hide()
        binding.bidBuyoutFlag.hide()
        binding.bidOutFlag.hide()

        updateTimeLine(item)
    }

    fun bindBidRecord(bidRecord: BidDetailItem.BidRecord, bidGiveUpContract: BidGiveUpContract) {
        val record = bidRecord.info
        binding.timeText.text = formatTime(record.time * 1000)
        
        // Bid rows show a dash as status; only its color reflects the highlight.
        binding.statusText.setText(R.string.placeholder_dash)
        if (bidRecord.isHighlighted) {
            binding.statusText.setTextColor(resolveColor(R.color.colorHighlight))
        } else {
            binding.statusText.setTextColor(resolveColor(R.color.colorDefault))
        }
        
        binding.priceText.text = record.price.formatDefaultCurrency()
        
        // Out bids get the out flag and the default price color. Otherwise a leading bid gets the
        // leading flag and a highlighted price, and a bid that is neither shows no flag.
        if (!record.isOut) {
            binding.bidOutFlag.hide()
            if (bidRecord.isLeading) {
                binding.bidLeadingFlag.setImageResource(R.drawable.ic_bid_leading)
                binding.bidLeadingFlag.show()
                binding.priceText.setTextColor(resolveColor(R.color.colorHighlight))
            } else {
                binding.bidLeadingFlag.hide()
                binding.priceText.setTextColor(resolveColor(R.color.colorDefault))
            }
        } else {
            binding.priceText.setTextColor(resolveColor(R.color.colorDefault))
            binding.bidOutFlag.setImageResource(R.drawable.ic_bid_out)
            binding.bidOutFlag.show()
            binding.bidLeadingFlag.hide()
        }
        
        binding.bidBuyoutFlag.hide()
        // Hidden first; updateGiveUpButton then shows it only when canGiveUp and isLeading are
        // both true.
        binding.giveUpBiding.hide()
        updateGiveUpButton(
            bidRecord.canGiveUp && bidRecord.isLeading,
            bidGiveUpContract
        )
        updateTimeLine(bidRecord)
    }

    fun bindBuyoutRecord(buyoutRecord: BidDetailItem.BuyoutRecord) {
        val record = buyoutRecord.info
        binding.timeText.text = formatTime(record.time * 1000)
        
        binding.statusText.setText(R.string.placeholder_dash)
        // A first row keeps the default status color even when highlighted, which matches the node
        // rule in updateTimeLine.
        if (buyoutRecord.isHighlighted && !buyoutRecord.isFirst) {
            binding.statusText.setTextColor(resolveColor(R.color.colorHighlight))
        } else {
            binding.statusText.setTextColor(resolveColor(R.color.colorDefault))
        }
        
        binding.priceText.text = record.price.formatDefaultCurrency()
        
        // Only a leading buyout shows the buyout flag and a highlighted price.
        if (buyoutRecord.isLeading) {
            binding.bidBuyoutFlag.setImageResource(R.drawable.ic_buyout)
            binding.bidBuyoutFlag.show()
            binding.priceText.setTextColor(resolveColor(R.color.colorHighlight))
        } else {
            binding.bidBuyoutFlag.hide()
            binding.priceText.setTextColor(resolveColor(R.color.colorDefault))
        }
        
        binding.giveUpBiding.hide()
        binding.bidLeadingFlag.hide()
        binding.bidOutFlag.hide()
        updateTimeLine(buyoutRecord)
    }

    fun bindDepositPaid(depositPaid: BidDetailItem.DepositPaid, bidGiveUpContract: BidGiveUpContract) {
        val record = depositPaid.info
        binding.timeText.text = formatTime(record.time * 1000)
        
        binding.statusText.text = SpannableStringBuilder().apply {
            appendText(this@BidDetailItemView.resolveString(R.string.deposit_paid))
            appendText(" ")
            scale(1.2f) {
                color(this@BidDetailItemView.resolveColor(R.color.colorDefault)) {
                    appendText(record.price.formatDefaultCurrency())
                }
            }
        } 
        
        binding.statusText.text = record.statusText
        binding.statusText.setTextColor(resolveColor(R.color.colorDefault))
        
        binding.priceText.text = record.price.formatDefaultCurrency()
        binding.priceText.setTextColor(resolveColor(R.color.colorDefault))
        
        // As with bid rows, the button stays hidden unless canGiveUp and isLeading both hold.
        binding.giveUpBiding.hide()
        binding.bidLeadingFlag.hide()
        binding.bidBuyoutFlag.hide()
        binding.bidOutFlag.hide()

        updateGiveUpButton(
            depositPaid.canGiveUp && depositPaid.isLeading,
            bidGiveUpContract
        )
        updateTimeLine(depositPaid)
    }

    /**
     * The click listener is set whether or not the button is shown, and each bind replaces it, so
     * it always calls the most recent contract.
     */
    fun updateGiveUpButton(showGiveUpButton: Boolean, appActionCallback: BidGiveUpContract) {
        binding.giveUpBiding.setVisible(showGiveUpButton)
        binding.giveUpBiding.setOnClick {
            showGiveUpConfirmDialog {
                appActionCallback.giveUp()
            }
        }
    }

    /**
     * The top segment is hidden for the first item and the bottom one for the leading item. The
     * top segment takes its color from this item's highlight, and the bottom segment from
     * isNextHighlighted. Example: a first, non-leading, highlighted item shows only the bottom
     * segment and an inactive node.
     */
    fun updateTimeLine(item: BidDetailItem) {
        val shouldShowTop = !item.isFirst
        val shouldShowBottom = !item.isLeading
        
        binding.timeLineTop.setVisible(shouldShowTop)
        binding.timeLineBottom.setVisible(shouldShowBottom)
        
        if (shouldShowTop) {
            binding.timeLineTop.setImageDrawable(resolveDrawable(if (item.isHighlighted) {
                R.color.colorHighlight
            } else {
                R.color.colorMuted
            }))
        }
        if (shouldShowBottom) {
            binding.timeLineBottom.setImageDrawable(resolveDrawable(if (item.isNextHighlighted) {
                R.color.colorHighlight
            } else {
                R.color.colorMuted
            }))
        }

        // The node is active only for a highlighted item that is not first.
        val nodeDrawableId = if (item.isHighlighted && !item.isFirst) {
            R.drawable.timeline_node_active
        } else {
            R.drawable.timeline_node_inactive
        }
        binding.timeLineNode.setImageDrawable(resolveDrawable(nodeDrawableId))
    }

    /**
     * The dialog is dismissed before onConfirm runs, so giveUp is called after the dialog has
     * closed.
     */
    fun showGiveUpConfirmDialog(onConfirm: () -> Unit) {
        ConfirmDialog.show(
            context = context,
            title = resolveString(R.string.give_up_confirm_title),
            message = context.getString(R.string.give_up_confirm_message),
            isHtml = false,
            okBtn = resolveString(R.string.give_up_confirm_title),
            onConfirm = { _, dialog ->
                dialog.dismiss()
                onConfirm()
            }
        )
    }
}
