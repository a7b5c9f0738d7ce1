/*
 * Runs an image search as a chain of three requests: it gets an upload token, uploads the image
 * stream to obtain a URL, then searches by that URL. Every failure along the way reaches the
 * caller as a message string through onFailure. Only a completed search delivers its response
 * through onSuccess.
 */
package image.search

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.netease.buff.core.network.MessageResult
import com.netease.buff.image_recognition.response.SearchByImageResponse
import java.io.IOException
import java.io.InputStream
import request.SearchByImageRequest
import app.endpoints.OkResult
import ui.dialog.ImageUrlResolver
import request.ImageUploadGenTokenRequest
import request.ImageUploadGenTokenRequest.UploadTokenSource

class SearchImageViewModel : ViewModel() {

    var imageUri: Uri? = null

    suspend fun searchImage(
        inputStream: InputStream,
        onSuccess: (SearchByImageResponse) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // A MessageResult from the token request ends the search here, before anything is
        // uploaded.
        when (val result = createSearchAction().seed()) {
            is MessageResult -> onFailure(result.message)
            is OkResult -> {
                // Upload the image with the fresh token, then search by the uploaded image's URL
                val token = result.data.data.token
                val imageUrl = try {
                    ImageUrlResolver.uploadFile(token, inputStream).url
                } catch (e: IOException) {
                    onFailure(e.message ?: "Unknown error")
                    return
                }

                SearchByImageRequest(imageUrl).execute(
                    onMessageResult = { onFailure(it.message) },
                    onOK = {
                        onSuccess(it)
                    },
                )
            }
        }
    }

    companion object {
        /**
         * searchImage calls this with the default false, so its token request does not ignore
         * global actions.
         */
        fun createSearchAction(ignoreGlobalActions: Boolean = false) =
            ImageUploadGenTokenRequest(UploadTokenSource.SEARCH_IMAGE, ignoreGlobalActions)
    }
}
