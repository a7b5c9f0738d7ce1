package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** The buyer withdraws the bargain [bargainId]; a paid deposit goes back to the wallet. */
class CancelBargainRequest(bargainId: String) : ApiRequest<BasicJsonResponse>(Method.POST, BargainApi.cancelBargainPath(), data = FormEncoder.encode(mapOf("bargain_id" to bargainId)).toByteArray())
