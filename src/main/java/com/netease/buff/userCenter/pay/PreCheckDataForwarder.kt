/*
 * Adapts pre-check data to the four-argument callback. It passes the selected method from the
 * activity, the pay methods from the data, NoteTextConfig or null from noteText, and
 * activity.args.price, ignoring any server price.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.PayPreCheckResponse

internal class PreCheckDataForwarder(
    private val callback: (PayMethodInfo?, List<PayMethodInfo>, NoteTextConfig?, Double) -> Unit,
    private val activity: PayActivity
) : (PayPreCheckResponse.Data) -> Unit {
    override fun invoke(preCheckedData: PayPreCheckResponse.Data) {
        callback(
            activity.selectedPayMethod,
            preCheckedData.payMethods,
            preCheckedData.noteText?.let { text -> NoteTextConfig(text) },
            activity.args.price)
    }
}
