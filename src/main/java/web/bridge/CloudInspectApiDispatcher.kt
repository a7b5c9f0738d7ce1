/*
 * Routes the web API named cloud_inspect_api to an InspectionContract: the JSON parameters are
 * parsed, then they drive an optional UI refresh followed by either execute or restore.
 */
package web.bridge

import com.netease.buff.widget.web.model.ApiResponse
import com.netease.buff.widget.web.model.cloud_games.InspectionUIRefreshingParams
import ui.dialog.FormEncoder

internal class CloudInspectApiDispatcher(
    private val contract: InspectionContract
) : WebApiDispatcher {

    private val handler = { params: String, c: InspectionContract ->
        val response = FormEncoder.instance().fromJson(params, InspectionUIRefreshingParams::class.java, false, false)
        if (response == null) {
            ApiResponse.badParams()
        } else {
            response.showHUD?.let { c.refreshUi(it) }
            // Execute wins when both flags are set; restore runs only if execute is not requested.
            if (response.execute == InspectionUIRefreshingParams.Action.EXECUTE) {
                c.execute()
            } else if (response.restore == InspectionUIRefreshingParams.Action.EXECUTE) {
                c.restore()
            }
            ApiResponse.ok()
        }
    }

    private val handlersByApi: Map<String, (String, InspectionContract) -> ApiResponse> = mapOf(
        "cloud_inspect_api" to handler
    )

    override fun createHandler(api: String): ((String) -> ApiResponse)? {
        // Unknown names yield null, which the default call turns into noSuchApi.
        return handlersByApi[api]?.let { apiHandler -> { params: String -> apiHandler(params, contract) } }
    }
}
