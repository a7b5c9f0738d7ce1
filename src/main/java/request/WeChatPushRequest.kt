package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Turns the trade messages sent through WeChat on or off. */
class WeChatPushRequest(allow: Boolean) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.allowWechatTradeMessage(), null,
    FormEncoder.toJson(mapOf("allow_wechat_trade_message" to allow)).toByteArray()
)
