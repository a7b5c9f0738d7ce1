package com.netease.buff.market.model

/**
 * The new remark of one asset; a null [remark] sends the asset without one.
 */
data class RemarkAssetInfo(val assetId: String, val remark: String?)
