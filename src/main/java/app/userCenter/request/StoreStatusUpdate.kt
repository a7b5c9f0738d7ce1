package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.model.StoreStatus
import com.netease.buff.userCenter.network.response.StoreStatusResponse
import ui.dialog.FormEncoder

/**
 * Sends the whole store state of the settings screen: open or closed, automatic closing on or off
 * and its time ([hour], [minute], null while it is off) in the device's [timeZone]. The answer is
 * the store's new status.
 */
class StoreStatusUpdate(online: Boolean, autoOffline: Boolean, hour: Int?, minute: Int?, timeZone: String) :
    ApiRequest<StoreStatusResponse>(
        requestMethod = Method.POST,
        url = ApiEndpoints.userStoreChange(),
        data = FormEncoder.encode(buildBody(online, autoOffline, hour, minute, timeZone)).toByteArray()
    ) {

    companion object {
        private fun buildBody(online: Boolean, autoOffline: Boolean, hour: Int?, minute: Int?, timeZone: String): Map<String, Any> {
            val body = mutableMapOf<String, Any>(
                "store_state" to (if (online) StoreStatus.OnlineState.ONLINE else StoreStatus.OnlineState.OFFLINE).value,
                "auto_offline" to autoOffline,
                "timezone" to timeZone,
            )
            // The time goes only with automatic closing on.
            if (hour != null) body["auto_offline_hour"] = hour
            if (minute != null) body["auto_offline_minute"] = minute
            return body
        }
    }
}
