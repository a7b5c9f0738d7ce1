/*
 * Holds one trade-center trade read from JSON through a Moshi-generated adapter, and checks it
 * according to its state code. isValid first runs checks tied to the state: state 1 needs the
 * verify code, text and URL. It then checks the appid, item list, creation time and id, which
 * every state shares. An unknown state is logged and replaced with Int.MAX_VALUE, so validation
 * can change the state field. isActive reads state only once, on first access, and keeps that
 * answer.
 */
package com.netease.buff.tradeCenter.model

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import order.OrderType
import cw.Validator
import com.netease.buff.R
import sv.ValueProvider
import ue.UniqueIdentifiable as ValidatableModel

/**
 * Fields with defaults take those values when the JSON leaves them out; state and title are var so
 * they can be reassigned after parsing.
 */
@JsonClass(generateAdapter = true)
data class Trade(
    /** 交易饰品所属的game id */
    @Json(name = "appid") val appId: String,

    /** 对应机器人的名称 */
    @Json(name = "bot_name") val robotName: String? = null,

    /** 对应机器人的头像链接 */
    @Json(name = "bot_avatar") val robotAvatar: String? = null,

    /** 对应机器人的Steam账号注册时间 */
    @Json(name = "bot_steam_created_at") val robotCreationTs: Long? = null,

    /** 对应机器人账号年龄 */
    @Json(name = "bot_age") val robotAge: String? = null,

    /** 对应机器人账号年龄底图的链接 */
    @Json(name = "bot_age_icon") val robotAgeIcon: String? = null,

    /** 对应机器人账号等级 */
    @Json(name = "bot_level") val robotLevel: String? = null,

    /** 对应机器人账号等级的底色 */
    @Json(name = "bot_level_background_color") val robotLevelBackgroundColor: String? = null,

    /** 对应机器人账号等级的底图链接 */
    @Json(name = "bot_level_background_image") val robotLevelBackgroundImage: String? = null,

    /** 交易的创建时间, 秒计时的Unix时间时间戳 */
    @Json(name = "created_at") val createdTimeSeconds: Long = 0,

    /** 交易ID */
    @Json(name = "id") val id: String,

    /** 令牌字符串, 只有`state`为`1`时才会有 */
    @Json(name = "verify_code") val verificationCode: String?,

    /** 对应机器人的交易邀请信息, 只有`state`为`1`时才会有 */
    @Json(name = "text") val message: String?,

    /** steam交易id */
    @Json(name = "tradeofferid") val tradeOfferId: String? = null,

    /** 添加机器人链接，只有`state`为`1`时才会有 */
    @Json(name = "url") val tradeUrl: String?,

    /** 交易状态 */
    @Json(name = "state") var state: Int,

    @Json(name = "title") var title: String? = null,

    /** 交易类型 */
    @Json(name = "type") val type: String,

    /** 交易饰品列表 */
    @Json(name = "items_to_trade") val assets: List<AssetInfo> = ArrayList(),

    @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = LinkedHashMap(),

    /** 交易对应订单的类型（出售或租赁） */
    @Json(name = "order_type") val orderTypeV2: OrderType? = null,

    /** 交易对方的Steam ID */
    @Json(name = "user_steamid") val userSteamId: String? = null
) : ValidatableModel {

    /** 交易类型 */
    enum class TradeType(override val value: String, val resId: Int): ValueProvider {
        /** 饰品充值类型 */
        DEPOSIT("1", R.string.tradeCenter_tradeType_deposit),

        /** 饰品提取类型 */
        RETRIEVAL("2", R.string.tradeCenter_tradeType_retrieval),

        /** BUFF出售给用户饰品类型 */
        DELIVERY("3", R.string.tradeCenter_tradeType_delivery),

        /** P2P出售的交付类型 */
        P2P_TRADE_DELIVERY("6", R.string.tradeCenter_tradeType_p2pDelivery),

        /** P2P购买的提取类型 */
        P2P_TRADE_RETRIEVAL("7", R.string.tradeCenter_tradeType_p2pRetrieval);
    }

    /**
     * These are the known state codes; isValid also accepts 0, which has no constant here.
     */
    companion object {
        const val STATE_WAITING_FOR_USER_TO_ACCEPT = 1

        const val STATE_WAITING_FOR_SELLER_TO_HANDLE = 2

        const val STATE_CANCELED = 3
    }

    /**
     * Runs on the first read of isActive and then keeps its answer. Every state except 2 and 3
     * counts as active, including 0 and the Int.MAX_VALUE that isValid sets. Later assignments to
     * state do not change the kept result.
     */
    private val activeState = lazy {
        state != STATE_CANCELED && state != STATE_WAITING_FOR_SELLER_TO_HANDLE
    }

    val isActive: Boolean
        get() = activeState.value

    override fun isValid(): Boolean {
        // State 0 and the codes 2 and 3 need only the common checks below.
        when (state) {
            0, STATE_WAITING_FOR_SELLER_TO_HANDLE, STATE_CANCELED -> {
                // 无需额外校验
            }
            STATE_WAITING_FOR_USER_TO_ACCEPT -> {
                // If any of the three strings fails its check, the trade is invalid at once and
                // the common checks are skipped.
                if (!Validator.checkString("verificationCode", verificationCode) ||
                    !Validator.checkString("message", message) ||
                    !Validator.checkString("url", tradeUrl)
                ) return false
            }
            else -> {
                // 未知的状态值
                Validator.logInvalid("state", "unknown order state: $state")
                // For example, state 5 is logged and becomes Int.MAX_VALUE, and validation then
                // continues instead of failing here.
                state = Int.MAX_VALUE
            }
        }
        // All four checks must pass, in order, stopping at the first failure. created_at must lie
        // within 0..2147483647, so the default 0 passes.
        return Validator.checkString("appid", appId) &&
            Validator.checkList("items_to_trade", assets) &&
            Validator.checkRange("created_at", createdTimeSeconds, 0L..Int.MAX_VALUE.toLong()) &&
            Validator.checkString("id", id)
    }
}
