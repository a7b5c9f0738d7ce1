package com.netease.buff.image_recognition.model

import com.netease.buff.market.model.AssetInfo
import com.squareup.moshi.Json

/**
 * One item that an image search recognised: the goods it is ([goodsId]), the asset seen in the
 * picture ([assetInfo]) and its price, when the server gives one.
 */
data class TargetItem(
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "asset_info") val assetInfo: AssetInfo,
    @Json(name = "price") val price: String? = null
)
