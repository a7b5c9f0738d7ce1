package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.image_recognition.response.ScanQRCodeParseResponse
import ui.dialog.FormEncoder

/** Asks what the text [url] read from a QR code stands for. */
class ParseQrcodeRequest(url: String) : ApiRequest<ScanQRCodeParseResponse>(
    Method.POST,
    ApiEndpoints.qrcodeParse(),
    null,
    FormEncoder.toJson(mapOf("url" to url)).toByteArray()
)
