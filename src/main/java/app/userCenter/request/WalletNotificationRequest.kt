/*
 * Plain GET to the asset notification endpoint, parsed as a wallet notification response, with
 * every base-class default left in place.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.WalletNotificationResponse
import app.endpoints.ApiEndpoints

class WalletNotificationRequest: ApiRequest<WalletNotificationResponse>(
    Method.GET,
    ApiEndpoints.assetNotification()
)
