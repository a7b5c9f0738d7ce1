/*
 * Feeds pre-check data into a pay-method callback, using the activity's selected method and launch
 * amount; only the method list and the optional note come from the response.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.PayPreCheckResponse

class PreCheckPayDataHandler(private val callback: (PayMethodInfo?, List<PayMethodInfo>, NoteTextConfig?, Double) -> Unit, private val activity: PayActivity) : (PayPreCheckResponse.Data) -> Unit {
    override fun invoke(preCheckedData: PayPreCheckResponse.Data) {
        callback(activity.selectedPayMethod, preCheckedData.payMethods, preCheckedData.noteText?.let(::NoteTextConfig), activity.args.amount)
    }
}
