/*
 * Runs a QR request, awaits its result and routes it either to a failure callback with the message
 * or to a success callback with the response data. Both helpers follow the same path: runInScope,
 * launchAsync to start the request, await, then a when on the result type.
 */
package imagerecognition

import com.netease.buff.image_recognition.response.ScanQRCodeParseResponse
import com.netease.buff.image_recognition.response.ScanQRCodeScanResponse
import com.netease.buff.core.network.MessageResult
import app.endpoints.OkResult
import requests.ParseQrcodeRequest
import requests.ScanQrcodeRequest
import util.launchAsync
import util.runInScope

object QRCodeUtils {

    suspend fun parseQrcodeUrl(
        url: String,
        beforeParsing: () -> Unit = {},
        onSucceed: (ScanQRCodeParseResponse.Data) -> Unit = {},
        onFailed: ((String) -> Unit) = { _ -> },
    ) {
        runInScope {
            // Runs before the request starts, so callers can show progress first.
            beforeParsing()

            val response = launchAsync {
                ParseQrcodeRequest(url).seed()
            }

            // A result that is neither MessageResult nor OkResult reaches no callback.
            when (val r = response.await()) {
                is MessageResult<*> -> {
                    onFailed(r.message)
                }

                is OkResult<*> -> {
                    onSucceed((r.data as ScanQRCodeParseResponse).data)
                }
            }
        }
    }

    /**
     * Unlike parseQrcodeUrl, both callbacks are required and there is no pre-request hook.
     */
    suspend fun scanQrcode(
        itemId: String,
        onSucceed: (ScanQRCodeScanResponse.Data) -> Unit,
        onFailed: ((String) -> Unit),
    ) {
        runInScope {

            val response = launchAsync {
                ScanQrcodeRequest(itemId).seed()
            }

            when (val r = response.await()) {
                is MessageResult<*> -> {
                    onFailed(r.message)
                }

                is OkResult<*> -> {
                    onSucceed((r.data as ScanQRCodeScanResponse).data)
                }
            }
        }
    }
}
