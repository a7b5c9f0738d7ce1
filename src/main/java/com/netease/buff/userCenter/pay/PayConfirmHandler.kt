/*
 * Once pay-method info arrives, renders the unfolded payment section, re-enables confirm, hides
 * loading and records the Steam id before calling onConfirmed.
 */
package com.netease.buff.userCenter.pay

import extensions.hide

import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.market.model.PayMethodInfo

/**
 * 拿到支付方式信息后更新页面并回调
 * */
class PayConfirmHandler(private val activity: PayActivity, private val steamId: String, private val onConfirmed: (String) -> Unit) : (PayMethodInfo?, List<PayMethodInfo>, NoteTextConfig?, Double) -> Unit {
    override fun invoke(payMethod: PayMethodInfo?, payMethods: List<PayMethodInfo>, noteText: NoteTextConfig?, amount: Double) {
        activity.unfolded(payMethod, payMethods, noteText, amount, true)
        activity.binding.confirmButton.isEnabled = true
        activity.binding.loadingView.hide()
        activity.setSteamIdForPayment(steamId)
        // Runs last, so the callback sees the page already updated and the id already set.
        onConfirmed(steamId)
    }
}
