package feedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.endpoints.OkResult
import com.netease.buff.core.model.jumper.FeedbackComposeParams
import com.netease.buff.core.network.MessageResult
import helper.Uploader
import kotlinx.coroutines.launch
import order.OrderType
import app.market.request.BillOrderByIdsRequest
import request.FeedbackAnnouncementRequest
import request.FeedbackDisputeRequest
import request.FeedbackReplyRequest
import request.FeedbackRequest
import request.ImageUploadGenTokenRequest
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/** The requests of the feedback screens, and the sending of a dispute with its images. */
class FeedbackViewModel : ViewModel() {

    val dataSource = DataSource

    /** The requests the feedback form sends. */
    object DataSource {

        /**
         * Sends a new feedback from the form opened with [params]; [contact] may be empty,
         * [imageUrl] is an uploaded image.
         */
        @Suppress("UNUSED_PARAMETER")
        suspend fun sendFeedback(params: FeedbackComposeParams?, content: String, contact: String, imageUrl: String?) =
            FeedbackRequest(contact, content, imageUrl).execute()

        suspend fun sendReply(originId: String, content: String, imageUrl: String?) =
            FeedbackReplyRequest(originId, content, imageUrl).execute()

        suspend fun genUploadToken() =
            ImageUploadGenTokenRequest(ImageUploadGenTokenRequest.UploadTokenSource.FEEDBACK).execute()

        suspend fun fetchAnnouncement() = FeedbackAnnouncementRequest().execute()

        suspend fun fetchBillOrderInfo(billOrderId: String, type: OrderType) =
            BillOrderByIdsRequest(listOf(billOrderId), 4000, type).execute()
    }

    /**
     * Uploads [imageFiles] one by one, then opens the dispute about [originId]; [onFailure] gets
     * the message of the first step that fails, and nothing is sent after it.
     */
    fun submitDispute(imageFiles: List<File>?, originId: String, gameId: String, feedbackText: String, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        viewModelScope.launch {
            val urls = mutableListOf<String>()
            for (file in imageFiles.orEmpty()) {
                val token = when (val result = dataSource.genUploadToken()) {
                    is OkResult -> result.data.data.token
                    is MessageResult -> {
                        onFailure(result.message)
                        return@launch
                    }
                }
                urls += try {
                    Uploader.upload(token, FileInputStream(file)) {}.url
                } catch (e: IOException) {
                    onFailure(e.message ?: "")
                    return@launch
                }
            }
            when (val result = FeedbackDisputeRequest(originId, gameId, feedbackText, urls).execute()) {
                is OkResult -> onSuccess()
                is MessageResult -> onFailure(result.message)
            }
        }
    }
}
