package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * The up-to-date description of a pay method's row: its text, the text's colour and the link
 * behind it.
 */
data class PayMethodDescriptionResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "text") val text: String? = null,
        @Json(name = "color") val colorRaw: String? = null,
        @Json(name = "entry") val entry: Entry? = null
    )
}
