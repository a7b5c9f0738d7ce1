package browselog

import app.endpoints.ApiEndpoints
import app.endpoints.OkResult
import browsingmodel.BrowsingType
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Removes the [type] item [id] of the game [gameId] from the user's browsing history. */
class BrowseLogDeleteRequest(type: BrowsingType, id: String, gameId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.deleteBrowseLog(),
    postContent = ui.dialog.FormEncoder.encodeForm(mapOf("type" to type.value, "id" to id, "game" to gameId)).toByteArray()
) {
    companion object {
        /** Sends the request in [scope]; [onOk] runs on success, [onError] with the server's message otherwise. */
        fun execute(scope: CoroutineScope, type: BrowsingType, id: String, gameId: String, onOk: () -> Unit, onError: (String) -> Unit) {
            scope.launch(Dispatchers.Main) {
                when (val result = BrowseLogDeleteRequest(type, id, gameId).execute()) {
                    is OkResult -> onOk()
                    is MessageResult -> onError(result.message)
                }
            }
        }
    }
}
