/*
 * Applies a finished bill order partner Steam info request to the partner dialog. A message result
 * is shown as a toast. A success result shows a confirmation toast and is bound into the dialog.
 * Any other result only hides the loading view.
 */
package com.netease.buff.entry

import androidx.appcompat.app.AlertDialog

import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.BillOrderPartnerSteamInfoResponse
import com.netease.buff.widget.dialog.SteamConfirmationGuideDialog

import com.netease.buff.databinding.PartnerInfoDialogBinding

import res.StringRes

import com.netease.buff.core.network.OkResult as SuccessResult

class RefreshBillOrderPartnerCoroutine(
    val dialog: AlertDialog,
    val binding: PartnerInfoDialogBinding,
    val result: ValidatedResult<BillOrderPartnerSteamInfoResponse>,
    val activity: SteamWebActivity
) {
    suspend operator fun invoke() {
        // Once the dialog has closed, the result is dropped and the loading view is left as it is.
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
            // The partner info sits two levels deep, in the response and then its data, and is
            // converted to its display form before binding.
            val partnerInfo = (result as SuccessResult<BillOrderPartnerSteamInfoResponse>).data.data
            val toDisplay = partnerInfo.toDisplay()
            SteamConfirmationGuideDialog.bindPartnerSteamInfo(binding, toDisplay)
        }
    }
}
