package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Sets the name of the user's store to [name]. */
class StoreRenameRequest(name: String) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    url = ApiEndpoints.userStoreRename(),
    data = FormEncoder.encode(mapOf("name" to name)).toByteArray()
)
