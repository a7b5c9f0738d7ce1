/*
 * Builds pay-method callback arguments from pre-check data: the selected method comes from the
 * activity, and the method list and note come from the response.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.PayPreCheckResponse

class PreCheckAmountHandler(private val callback: (PayMethodInfo?, List<PayMethodInfo>, NoteTextConfig?, Double) -> Unit, private val activity: PayActivity) : (PayPreCheckResponse.Data) -> Unit {
    override fun invoke(data: PayPreCheckResponse.Data) {
        val selectedPayMethod = activity.selectedPayMethod
        val payMethods = data.payMethods
        val note = data.noteText?.let(::NoteTextConfig)
        // Falls back to the launch amount when the response amount is null or not numeric; for
        // example, "abc" yields args.amount.
        val amount = data.amount?.toDoubleOrNull() ?: activity.args.amount
        callback(selectedPayMethod, payMethods, note, amount)
    }
}
