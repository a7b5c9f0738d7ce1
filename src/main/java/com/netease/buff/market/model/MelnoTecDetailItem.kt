/*
 * Holds one asset of a multi-item goods together with its goods. [from] builds a one-item entry
 * whose price stays null when the goods has no lowest sell price.
 */
package com.netease.buff.market.model

/**
 * 多件（组合）商品中的一件：资产与其商品信息
 *
 * @property count 同款件数
 * @property price 参考价
 */
data class MelnoTecDetailItem(
    val asset: AssetInfo,
    val goods: Goods,
    val count: Int = 1,
    val price: String? = null
) {
    /**
     * Same as [asset].
     */
    val assetInfo: AssetInfo get() = asset

    companion object {
        /** 一件资产，参考价取商品的最低在售价 */
        fun from(asset: AssetInfo, goods: Goods): MelnoTecDetailItem =
            MelnoTecDetailItem(asset, goods, price = goods.sellMinPrice)
    }
}
