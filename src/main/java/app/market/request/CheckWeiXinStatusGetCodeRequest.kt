package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.CheckWeiXinStatusGetCodeResponse

/** Gets a fresh code for binding the official WeChat account. */
class CheckWeiXinStatusGetCodeRequest : ApiRequest<CheckWeiXinStatusGetCodeResponse>(Method.GET, ApiEndpoints.bindWechatDynamicCode())
