package com.netease.buff.tradeUpContract.model

/**
 * A column of a contract section: the entries of one goods ([id] is the goods id), or the invalid
 * entries ([INVALID_NAME]), or the placeholder of the free slots ([PLACE_HOLDER_NAME]).
 */
data class GoodsGroup(
    val name: String,
    val id: String,
    val goods: MutableList<CustomizeGoods>
) {
    /** Groups sort (descending) by their dearest entry. */
    val sortKey: Double
        get() = goods.maxOfOrNull { it.sortKey } ?: 0.0

    companion object {
        const val INVALID_NAME = "invalid"
        const val PLACE_HOLDER_NAME = "placeholder"
    }
}
