package com.netease.buff.market.model

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * 市场页的一个标签页，按游戏保存在设置里
 *
 * @property id 标签页 id
 * @property type 标签页种类，见 [app.market.types.TabKind.value]
 * @property name 显示的名字
 * @property entry 点开后跳转的入口；为空时显示市场自己的页面
 */
data class MarketTabItem(
    @Json(name = "id") val id: String,
    @Json(name = "type") val type: String,
    @Json(name = "name") val name: String,
    @Json(name = "entry") val entry: Entry? = null
) {
    fun tabId(): String = id
}
