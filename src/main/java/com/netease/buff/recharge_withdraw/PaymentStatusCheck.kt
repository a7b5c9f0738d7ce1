/*
 * Makes one recharge-log lookup for an order and sends true into the channel only when the order
 * reports "SUCCESS". A failed request or any other state sends nothing, so the polling loop tries
 * again or finally sends false.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.recharge_withdraw.network.request.RechargeLogDetailsRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.recharge_withdraw.network.response.RechargeWithdrawLogDetailsResponse
import kotlinx.coroutines.channels.Channel
import sv.offerSafely
import com.netease.buff.core.network.OkResult as ValidatedSuccess

internal suspend fun paymentStatusCheck(orderID: String,
                                        flow: Channel<Boolean>) {
  when (val result: ValidatedResult<RechargeWithdrawLogDetailsResponse> = RechargeLogDetailsRequest(orderID).execute()) {
    is ValidatedSuccess -> {
      val response = result.data
      // Only the first entry of the state list is checked.
      if (response.data.details.states[0] != "SUCCESS") {
        return
      }
      flow.offerSafely(true)
    }
    else -> {}
  }
}
