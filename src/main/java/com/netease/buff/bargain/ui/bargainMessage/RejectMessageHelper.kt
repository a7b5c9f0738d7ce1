package com.netease.buff.bargain.ui.bargainMessage

import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.bargain.BargainMessageMode
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.R
import com.netease.buff.bargain.network.model.BargainMessageItem
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.RejectBinding
import com.netease.buff.databinding.SheetBinding
import com.netease.buff.market.model.bargains.BargainingGoods

/**
 * The dialog that rejects the bargains of the goods the seller picked, optionally with one of the
 * seller's bargain messages, chosen in a bottom sheet.
 */
object RejectMessageHelper {

    /** Whether a message may go with the rejection of [goods]: only where bargaining is allowed. */
    fun supportsRejectMessage(goods: BargainingGoods): Boolean = goods.isAllowBargain

    /**
     * Shows [dialog] asking to reject the bargains of [goods]. Its reject button calls [onReject]
     * (confirm = true, no text). With [allowMessage], a second button loads the seller's messages
     * into [sheet]: tapping one calls [onRejectSelectMessage] with it and then [onReject]
     * (confirm = false, its text); the sheet's last row drops the choice ([onRejectCancel]).
     */
    fun showRejectDialog(
        activity: BuffActivity,
        dialog: AlertDialog,
        dialogBinding: RejectBinding,
        sheet: BottomSheetDialog,
        sheetBinding: SheetBinding,
        goods: List<BargainingGoods>,
        allowMessage: Boolean,
        onRejectSelectMessage: (BargainMessageItem) -> Unit,
        onRejectCancel: () -> Unit,
        onReject: (confirm: Boolean, message: String?) -> Unit
    ) {
        dialog.setTitle(activity.getString(R.string.reject_bargain_title))
        dialog.setMessage(activity.getString(R.string.bargain_count, goods.sumOf { it.bargains.size }.toString()))
        // The dialog stays open while the request runs; the caller dismisses it on success.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.reject)) { _, _ -> }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { d, _ -> d.dismiss() }
        if (allowMessage) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.bargain_message_reject)) { _, _ -> }
        }
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onReject(true, null) }
        if (allowMessage) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                BargainMessageUtils.getBargainMessage(activity, BargainMessageMode.SellerBatchOrder, onSucceed = { response ->
                    showMessages(activity, sheet, sheetBinding, response.items, onRejectSelectMessage, onRejectCancel, onReject)
                }, onFailed = { message -> activity.toastLong(message) })
            }
        }
    }

    /** Lists [messages] in [sheet], one row each, and a last row that drops the choice. */
    private fun showMessages(
        activity: BuffActivity,
        sheet: BottomSheetDialog,
        sheetBinding: SheetBinding,
        messages: List<BargainMessageItem>,
        onRejectSelectMessage: (BargainMessageItem) -> Unit,
        onRejectCancel: () -> Unit,
        onReject: (confirm: Boolean, message: String?) -> Unit
    ) {
        val root = sheetBinding.root
        root.removeAllViews()
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        fun addRow(text: String, onClick: () -> Unit) {
            root.addView(TextView(activity).apply {
                this.text = text
                setPadding(padding, padding, padding, padding)
                setOnClickListener { onClick() }
            }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        messages.forEach { item ->
            addRow(item.text) {
                onRejectSelectMessage(item)
                onReject(false, item.text)
            }
        }
        addRow(activity.getString(R.string.cancel)) { onRejectCancel() }
        sheet.show()
    }
}
