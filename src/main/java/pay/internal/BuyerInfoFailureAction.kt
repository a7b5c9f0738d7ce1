/*
 * Shows the failure message of a failed partner Steam-info request on the status view of the
 * buyer-info dialog.
 */
package pay.internal

import com.netease.buff.databinding.BuyerInfoDialogBinding
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.BillOrderBatchPartnerSteamInfoResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable

internal class BuyerInfoFailureAction(private val binding: BuyerInfoDialogBinding, private val result: ValidatedResult<BillOrderBatchPartnerSteamInfoResponse>) {
    suspend operator fun invoke(activity: ActivityLaunchable) {
        // The cast relies on the result being a MessageResult, which BuyerInfoConfirmCoroutine
        // checks before launching this; any other result type throws.
        binding.statusView.setFailed((result as MessageResult).message)
    }
}
