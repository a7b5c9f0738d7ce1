/*
 * Unlike PreCheckAmountHandler, ignores any amount in the response and always uses the activity's
 * launch amount, together with its selected method and the response's method list and note.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.PayPreCheckResponse

class PreCheckPayDataRetryHandler(private val callback: (PayMethodInfo?, List<PayMethodInfo>, NoteTextConfig?, Double) -> Unit, private val activity: PayActivity) : (PayPreCheckResponse.Data) -> Unit {
    override fun invoke(preCheckedData: PayPreCheckResponse.Data) {
        callback(activity.selectedPayMethod, preCheckedData.payMethods, preCheckedData.noteText?.let(::NoteTextConfig), activity.args.amount)
    }
}
