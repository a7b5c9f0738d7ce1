package request

import app.endpoints.ApiEndpoints
import api.BaseResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.widget.util.uploadToken.ImageUploadGenTokenResponse

/**
 * Asks for a token to upload one image (a picture or screenshot attached by the user).
 */
class ImageUploadGenTokenRequest(
    source: UploadTokenSource,
    private val ignoreGlobalActions: Boolean = false
) : ApiRequest<ImageUploadGenTokenResponse>(
    Method.GET,
    source.url()
) {

    /** What the image is for; each source has its own token endpoint. */
    enum class UploadTokenSource {
        FEEDBACK,
        SEARCH_IMAGE;

        fun url(): String = when (this) {
            FEEDBACK -> ApiEndpoints.genFeedbackToken()
            SEARCH_IMAGE -> ApiEndpoints.genSearchImageToken()
        }
    }

    /** With [ignoreGlobalActions], an answer's jumps and prompts are left to the caller. */
    override fun shouldHandleGlobalActions(response: BaseResponse): Boolean = !ignoreGlobalActions
}
