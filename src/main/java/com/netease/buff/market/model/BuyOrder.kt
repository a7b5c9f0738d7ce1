package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * 求购单：买家以 [price] 求购 [num] 件某商品，已收到 [doneNum] 件
 *
 * @property specificTags 求购指定的样式（磨损、图案、贴纸等），每项一个标签
 * @property payMethod 付款方式
 * @property highestPrice 该商品其他求购单的最高价
 */
data class BuyOrder(
    @Json(name = "id") override val id: String,
    @Json(name = "appid") val appId: String,
    @Json(name = "game") val game: String,
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "price") val price: String,
    @Json(name = "num") val num: Int,
    @Json(name = "done_num") val doneNum: Int = 0,
    @Json(name = "pay_method") val payMethod: String? = null,
    @Json(name = "specific") val specificTags: List<SpecificTag> = emptyList(),
    @Json(name = "icon_url") val iconUrl: String? = null,
    @Json(name = "icon_bg") val iconBackground: String? = null,
    @Json(name = "highest_price") val highestPrice: String? = null,
    @Json(name = "state") val state: String? = null,
    @Json(name = "created_at") val creationTimeSeconds: Long? = null
) : PayInfo by app.pay.OrderPayment(app.market.request.OrderPayKind.BUY_ORDER, id, payMethod), app.paging.UniqueIdProvider {
    /** Lists key their rows by the order's id (a cancelled order is removed by it). */
    override val uniqueId: String get() = id

    /** 商品信息 */
    @Json(name = "__android_goods")
    var goods: Goods? = null

    /** 列表中该求购单上方显示的说明文字 */
    @Json(name = "header_info")
    var headerInfo: String? = null

    /** 还需要的件数 */
    val remainingCount: Int get() = (num - doneNum).coerceAtLeast(0)

    /** 求购件数 */
    val quantity: Int get() = num

    /** 求购指定的样式，用于修改求购 */
    val specificInfo: List<SpecificTag> get() = specificTags

    /**
     * 一项指定样式
     *
     * @property text 显示的文字
     * @property color 标签颜色，如 "#FF8800"
     */
    data class SpecificTag(
        @Json(name = "type") val type: String? = null,
        @Json(name = "text") val text: String,
        @Json(name = "color") val color: String? = null
    )

    companion object {
        /** The app's string [resId], formatted with [args]. */
        fun getString(resId: Int, vararg args: Any?): String = appcontext.AppContextHolder.context.getString(resId, *args)
    }
}
