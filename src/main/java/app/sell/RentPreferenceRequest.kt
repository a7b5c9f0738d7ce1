/*
 * Fetches the current rent preference with a GET that has no parameters or body.
 */
package app.sell

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.listing.creation.network.response.RentPreferenceResponse

class RentPreferenceRequest : ApiRequest<RentPreferenceResponse>(
    requestMethod = Method.GET,
    url = SellApiUrls.rentPreferUrl()
)
