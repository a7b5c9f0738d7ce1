/*
 * Previews a recharge before paying, and decides whether to show a prompt first or start paying at
 * once. The payment type picks the preview pay method. A successful preview may show a prompt
 * whose main action starts the recharge and whose dismissal resets the submit button. A refused
 * preview with code "Recharge Repeat" and a prompt shows it with a secondary action that recharges
 * anyway. Any other failure shows a toast unless it was handled globally, then reverts the
 * button's loading.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.recharge_withdraw.network.response.RechargePreviewResponse
import com.netease.buff.market.model.PayMethodType
import extensions.exhaustive
import extensions.runTask
import app.prompt.showPrompt
import com.netease.buff.core.network.OkResult as ValidatedSuccess

suspend fun rechargePreviewHandler(
  type: RechargeActivity.PaymentType,
  activity: RechargeActivity,
  amount: Double
) {
  val payMethod : PayMethodType = when (type) {
    RechargeActivity.PaymentType.ALIPAY -> PayMethodType.EXTERNAL_ALIPAY_APP
    RechargeActivity.PaymentType.HUA_BEI -> PayMethodType.EXTERNAL_HUA_BEI_APP
  }
  val rechargePreview : ValidatedResult<RechargePreviewResponse> =
    runTask { rechargePreviewRequest(amount, payMethod) }
  when (rechargePreview) {
    is ValidatedSuccess -> {
      val rechargePreviewResponse = rechargePreview.data
      val promptBarShown = rechargePreviewResponse.data.promptTextConfig.showPrompt(
        activity.rootView,
        RechargeRetry(activity, amount, type),
        secondaryAction = EmptyAction,
        dismissAction = ResetSubmitButton(activity)
      )
      // With no prompt shown, nothing else would start the recharge, so it starts here.
      if (!promptBarShown) {
        activity.rechargeByAlipayOrHuaBeiExecute(amount, type)
      }
      Unit
    }
    is MessageResult -> {
      val rechargePreviewResponse = rechargePreview.response
      val code = rechargePreviewResponse?.code
      val cannotOperateInfo = rechargePreviewResponse?.promptTextConfig
      // Both the repeat code and a prompt to show are needed, or the failure falls to the generic
      // path.
      if (code == "Recharge Repeat" && cannotOperateInfo != null) {
        cannotOperateInfo.showPrompt(
          activity.rootView,
          ClearButtonState(activity),
          secondaryAction = RepeatRechargeRetry(activity, amount, type)
        )
      } else {
        if (!rechargePreview.handledGlobally) {
          activity.toast(rechargePreview.message)
        }
        activity.binding.submit.revertLoading()
      }
    }
  }.exhaustive
}
