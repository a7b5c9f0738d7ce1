package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.CheckWeiXinStatusResponse

/** Asks whether the user follows the official WeChat account. */
class CheckWeiXinStatusRequest : ApiRequest<CheckWeiXinStatusResponse>(Method.GET, ApiEndpoints.bindWechatCheck())
