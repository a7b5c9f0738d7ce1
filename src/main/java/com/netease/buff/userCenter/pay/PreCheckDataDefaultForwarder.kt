/*
 * Passes pre-check data to a callback along with the activity's selected pay method. The note text
 * is wrapped in NoteTextConfig when present, and the price always comes from activity.args.price.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.PayPreCheckResponse

internal class PreCheckDataDefaultForwarder(private val callback: (PayMethodInfo?, List<PayMethodInfo>, NoteTextConfig?, Double) -> Unit, private val activity: PayActivity) : (PayPreCheckResponse.Data) -> Unit {
    override fun invoke(preCheckedData: PayPreCheckResponse.Data) {
        callback(activity.selectedPayMethod, preCheckedData.payMethods, preCheckedData.noteText?.let { s -> NoteTextConfig(s) }, activity.args.price)
    }
}
