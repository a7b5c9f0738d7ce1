package app.userCenter.request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.PayChannelInfoResponse

/**
 * The channels of one pay method, read from the channel-info URL the pay method names.
 */
class PayChannelInfoRequest(channelInfoUrl: String) : ApiRequest<PayChannelInfoResponse>(Method.GET, ApiUrlBuilder.build(channelInfoUrl))
