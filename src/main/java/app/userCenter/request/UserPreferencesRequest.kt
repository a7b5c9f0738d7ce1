package app.userCenter.request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Changes some of the user's preferences; only the ones given (not null) are sent, under the
 * names the user's profile reads them by.
 */
class UserPreferencesRequest(
    autoRemark: Boolean? = null,
    inventoryPublic: Boolean? = null,
    allowBargain: Boolean? = null,
    allowBargainChat: Boolean? = null,
    shopDisplayed: Boolean? = null,
    callNotification: Boolean? = null,
    smsNotification: Boolean? = null,
    showSteamPrice: Boolean? = null,
    inventoryPriceSource: String? = null,
    personalizedRecommendation: Boolean? = null
) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiUrlBuilder.url("/account/api/prefer"),
    null,
    FormEncoder.toJson(
        listOf(
            "allow_auto_remark" to autoRemark,
            "inventory_public" to inventoryPublic,
            "allow_buyer_bargain" to allowBargain,
            "allow_buyer_bargain_chat" to allowBargainChat,
            "allow_shop_display" to shopDisplayed,
            "allow_call_notification" to callNotification,
            "allow_sms_notification" to smsNotification,
            "show_steam_price" to showSteamPrice,
            "inventory_price" to inventoryPriceSource,
            "allow_personalized_recommendation" to personalizedRecommendation
        ).filter { it.second != null }.toMap()
    ).toByteArray()
)
