/*
 * Applies a trade partner Steam info response to the partner dialog. It hides the loading view and
 * toasts either the error message or a success text. It rebinds the dialog only when the
 * response's steamId matches the expected partnerId.
 */
package com.netease.buff.entry

import androidx.appcompat.app.AlertDialog

import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.TradePartnerSteamInfoResponse
import com.netease.buff.widget.dialog.SteamConfirmationGuideDialog

import com.netease.buff.databinding.PartnerInfoDialogBinding

import res.StringRes

import com.netease.buff.core.network.OkResult as SuccessResult

class RefreshTradePartnerCoroutine(
    val dialog: AlertDialog,
    val binding: PartnerInfoDialogBinding,
    val result: ValidatedResult<TradePartnerSteamInfoResponse>,
    val activity: SteamWebActivity,
    val partnerId: String) {
    suspend operator fun invoke() {
        // When the dialog is no longer showing, the response is ignored entirely.
        if (!dialog.isShowing) {
            return
        }
        binding.loadingView.hideLoading()
        val result = this.result
        if (result is MessageResult) {
            activity.toastShort(result.message)
        } else if (result is SuccessResult) {
            val string = activity.getResources().getString(StringRes.steam_info_refresh_success)
            activity.toastShort(string)
            // The success toast has already shown at this point. A response whose steamId differs
            // from partnerId leaves the dialog's current content unchanged.
            if ((result as SuccessResult<TradePartnerSteamInfoResponse>).data.data.steamId != partnerId) {
                return
            }
            val partnerInfo = (result as SuccessResult<TradePartnerSteamInfoResponse>).data.data
            val toDisplay = partnerInfo.toDisplay()
            SteamConfirmationGuideDialog.bindPartnerSteamInfo(binding, toDisplay)
        }
    }
}
