/*
 * Forwards pre-check data to the callback like PreCheckDataForwarder, except that the price is
 * parsed from the data's price string.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.PayPreCheckResponse

internal class PreCheckDataPriceForwarder(private val callback: (PayMethodInfo?, List<PayMethodInfo>, NoteTextConfig?, Double) -> Unit, private val activity: PayActivity) : (PayPreCheckResponse.Data) -> Unit {
    override fun invoke(preCheckedData: PayPreCheckResponse.Data) {
        // A price of "12.5" yields 12.5, while null or unparsable text such as "abc" falls back to
        // activity.args.price.
        callback(activity.selectedPayMethod, preCheckedData.payMethods, preCheckedData.noteText?.let { s -> NoteTextConfig(s) }, preCheckedData.price?.toDoubleOrNull() ?: activity.args.price)
    }
}
