package com.netease.buff.image_recognition.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * What a server-issued QR code asks of the user who scanned it ([Data.type]: "login" on another
 * device, "gift_card_buy_verify" ...), with the details to show ([Data.optionInfo]).
 */
class ScanQRCodeScanResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "type") val type: String,
        @Json(name = "option_info") val optionInfo: OptionInfo? = null
    )

    /** The details of the request: the device that logs in, or the gift card bought. */
    data class OptionInfo(
        @Json(name = "device_name") val deviceName: String? = null,
        @Json(name = "title") val title: String? = null,
        @Json(name = "amount") val amount: String? = null,
        @Json(name = "price") val price: String? = null,
        @Json(name = "remark") val remark: String? = null
    )
}
