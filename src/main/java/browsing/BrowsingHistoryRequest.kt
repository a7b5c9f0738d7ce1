package browsing

import app.endpoints.ApiEndpoints
import browsingmodel.BrowsingType
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Adds the [type] item [id] of the game [gameId] to the user's browsing history. */
class BrowsingHistoryRequest(type: BrowsingType, id: String, gameId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.addBrowseLog(),
    postContent = ui.dialog.FormEncoder.encodeForm(mapOf("type" to type.value, "id" to id, "game" to gameId)).toByteArray()
) {
    companion object {
        /** Sends the request in [scope], in the background; its answer is not needed. */
        fun submit(scope: CoroutineScope, type: BrowsingType, id: String, gameId: String) {
            scope.launch(Dispatchers.IO) {
                BrowsingHistoryRequest(type, id, gameId).execute()
            }
        }
    }
}
