package screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.widget.Toast
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.manualConfirm.ScreenShotInfo
import com.netease.buff.widget.util.uploadToken.ImageUploadGenTokenResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import request.ImageUploadGenTokenRequest
import ui.dialog.ImageUrlResolver
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Sends a screenshot of a Steam page as proof in a manual confirmation: a token, then the image
 * upload, then the uploaded URL attached to the bill order.
 */
object ScreenShotHelper {

    /** Asks for the token that authorises the upload. */
    suspend fun requestToken(): ValidatedResult<ImageUploadGenTokenResponse> =
        ImageUploadGenTokenRequest(ImageUploadGenTokenRequest.UploadTokenSource.FEEDBACK).execute()

    /**
     * Uploads [bitmap] as PNG with [token]; the image's URL, or null (after a toast) when the
     * upload fails.
     */
    suspend fun upload(activity: Activity, bitmap: Bitmap, token: String): String? {
        val bytes = ByteArrayOutputStream().use { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.toByteArray()
        }
        return try {
            ImageUrlResolver.uploadFile(token, ByteArrayInputStream(bytes)).url
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
            }
            null
        }
    }

    /** Attaches the uploaded screenshot at [url] to [info]'s bill order. */
    suspend fun submit(info: ScreenShotInfo, url: String): ValidatedResult<BasicJsonResponse> =
        ScreenShotSubmitRequest(info, url).execute()
}
