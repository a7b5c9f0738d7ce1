package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.image_recognition.response.ScanQRCodeScanResponse
import ui.dialog.FormEncoder

/** Tells the server that the user scanned its QR code [itemId], and asks what it is for. */
class ScanQrcodeRequest(itemId: String) : ApiRequest<ScanQRCodeScanResponse>(
    Method.POST,
    ApiEndpoints.qrcodeScan(),
    null,
    FormEncoder.toJson(mapOf("id" to itemId)).toByteArray()
)
