package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.model.jumper.ovs.DepositCallbackInfo
import com.netease.buff.core.network.ApiRequest
import util.CoroutineLauncher

/**
 * Tells the server that the wallet opened after a deposit made on behalf of another screen
 * ([DepositCallbackInfo]); the answer is not awaited.
 */
class DepositCallbackRequest : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.depositCallback()
) {
    companion object {
        /** Sends the report in the background; without [info] there is nothing to report. */
        fun send(info: DepositCallbackInfo?) {
            if (info == null) return
            CoroutineLauncher.launch {
                DepositCallbackRequest().apply { setSilent(true) }.execute()
            }
        }
    }
}
