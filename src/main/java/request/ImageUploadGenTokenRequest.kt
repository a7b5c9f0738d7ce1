package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.widget.util.uploadToken.ImageUploadGenTokenResponse

/**
 * Asks for a token to upload one image (a picture or screenshot attached by the user).
 */
class ImageUploadGenTokenRequest(source: UploadTokenSource) : ApiRequest<ImageUploadGenTokenResponse>(
    0,
    source.url()
) {

    /** What the image is for; each source has its own token endpoint. */
    enum class UploadTokenSource {
        FEEDBACK;

        fun url(): String = when (this) {
            FEEDBACK -> ApiEndpoints.genFeedbackToken()
        }
    }
}
