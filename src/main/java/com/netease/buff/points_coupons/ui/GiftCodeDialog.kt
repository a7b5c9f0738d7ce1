package com.netease.buff.points_coupons.ui

import android.widget.EditText
import app.endpoints.CdkeyExchangeRequest
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import extensions.launchOnUI
import ui.dialog.DialogBuilderHelper

/**
 * Redeeming a gift code (Entry `gift_code`): the user types the code in a dialog; the server's
 * answer shows as a toast, and the coupon it gives is among the user's coupons.
 */
object GiftCodeDialog {

    fun show(activity: BuffActivity) {
        val input = EditText(activity).apply {
            hint = activity.getString(R.string.gift_code_hint)
            setSingleLine()
        }
        DialogBuilderHelper.builder(activity)
            .setTitle(R.string.gift_code_title)
            .setView(input)
            .setPositiveButton(R.string.gift_code_redeem) { _, _ -> redeem(activity, input.text.toString().trim()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun redeem(activity: BuffActivity, code: String) = activity.launchOnUI {
        when (val result = CdkeyExchangeRequest(code).execute()) {
            is OkResult -> activity.toastShort(activity.getString(R.string.gift_code_redeemed))
            is MessageResult -> activity.toastShort(result.message)
        }
    }
}
