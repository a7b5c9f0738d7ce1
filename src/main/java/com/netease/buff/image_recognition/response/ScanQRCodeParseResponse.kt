package com.netease.buff.image_recognition.response

import api.BaseResponse
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * What a scanned QR code's text stands for: a page of the app to open ([Data.entry], type
 * "entry") or a code the server issued ([Data.qrCode], type "qr_code").
 */
class ScanQRCodeParseResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "type") val type: String,
        @Json(name = "entry") val entry: Entry? = null,
        @Json(name = "qr_code") val qrCode: QrCode? = null
    )

    /** A code the server issued, by its [id]. */
    data class QrCode(
        @Json(name = "id") val id: String
    )
}
