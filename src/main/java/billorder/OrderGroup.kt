/*
 * Defines entries identified by an id: three fixed kind objects, Steam account headers, and Data
 * entries that wrap either a list of bill orders or an asset group. Data computes every exposed
 * value on each read from its source. For bill orders it first picks a top order (goods present,
 * then price, then creation time) and takes goods, partner Steam info and the timestamp from it.
 * For asset groups it reads the group directly. Nothing is cached, so orders() or assetGroup()
 * runs again on every property access.
 */
package billorder

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.P2PTradePartnerSteamInfo
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import order.OrderDescriptor

interface OrderGroup {

    val id: String

    interface OrderGroupKind : OrderGroup {

        /**
         * Each kind is an anonymous singleton told apart only by its id string.
         */
        companion object OrderGroupKinds {
            val delivery: OrderGroupKind = object : OrderGroupKind {
                override val id: String = "delivery"
            }
            val retrieval: OrderGroupKind = object : OrderGroupKind {
                override val id: String = "retrieval"
            }
            val invalid: OrderGroupKind = object : OrderGroupKind {
                override val id: String = "invalid"
            }
        }

    }

    data class Data(val data: OrderGroupSource) : OrderGroup {

        override val id: String get() = data.id
        val type: OrderGroupSource.Type get() = data.type
        val assets: List<AssetInfo>
            get() = when (data) {
                is OrderGroupSource.BillOrders -> data.orders().map { it.assetInfo }
                is OrderGroupSource.Assets -> data.assetGroup().assets
            }
        /**
         * Null for asset sources or an empty order list; among equal maxima, maxWithOrNull keeps
         * the earlier element in the list.
         */
        val topOrder: BillOrder?
            get() = when (data) {
                is OrderGroupSource.BillOrders -> data.orders().maxWithOrNull(Comparator(GoodsPriceComparator))
                is OrderGroupSource.Assets -> null
            }
        val goods: Goods?
            get() = when (data) {
                is OrderGroupSource.BillOrders -> {
                    topOrder?.goods
                }
                is OrderGroupSource.Assets -> {
                    // Guards the index below; the result is also null when goodsInfos has no entry
                    // for that goodsId.
                    if (data.assetGroup().assets.isNotEmpty()) {
                        data.assetGroup().goodsInfos[data.assetGroup().assets[0].goodsId]
                    } else null
                }
            }
        val count: Int
            get() = when (data) {
                is OrderGroupSource.BillOrders -> {
                    // A bundle counts as its packageAssetCount and any other order as 1, so one
                    // bundle of 3 plus two single orders gives 5.
                    data.orders().sumOf { if (it.isBundle) it.packageAssetCount else 1 }
                }
                is OrderGroupSource.Assets -> data.assetGroup().assets.size
            }
        val steamDisplay: P2PTradePartnerSteamInfoDisplay?
            get() = when (data) {
                is OrderGroupSource.BillOrders -> {
                    if (topOrder != null) {
                        // topOrder is a computed getter, so it cannot be smart-cast; the !!
                        // recomputes it, and the lookup gives null when the cache has no entry for
                        // that id.
                        P2PTradePartnerSteamInfo.cache[topOrder!!.id]?.toDisplay()
                    } else null
                }
                is OrderGroupSource.Assets -> P2PTradePartnerSteamInfoDisplay.from(data.assetGroup())
            }
        val hasPendingOrder: Boolean
            get() = when (data) {
                is OrderGroupSource.BillOrders -> {
                    // True when any order is still TO_BE_DELIVERED; for asset sources the group's
                    // isActive flag is used instead.
                    data.orders().any { it.state == OrderDescriptor.TO_BE_DELIVERED }
                }
                is OrderGroupSource.Assets -> {
                    data.assetGroup().isActive
                }
            }
        /**
         * Holds a timestamp, not a price: the top order's creation time, 0 without a top order, or
         * the asset group's creation time.
         */
        val amount: Long
            get() = when (data) {
                is OrderGroupSource.BillOrders -> topOrder?.creationTimeSeconds ?: 0
                is OrderGroupSource.Assets -> data.assetGroup().createdTimeSeconds
            }

        // Orders without goods rank lowest; equal prices fall back to the order's createdAt value.
        private object GoodsPriceComparator : (BillOrder, BillOrder) -> Int {
            override fun invoke(t0: BillOrder, t1: BillOrder): Int {
                val t0Goods = t0.goods
                val t1Goods = t1.goods
                return when {
                    t0Goods == null && t1Goods == null -> {
                        0
                    }
                    t0Goods == null -> {
                        -1
                    }
                    t1Goods == null -> {
                        1
                    }
                    // Equality is checked on the raw price values; unequal prices are compared as
                    // doubles, so prices 10 and 12 give -1, and maxWithOrNull picks the 12 order,
                    // or on equal price the later-created one.
                    t0.price == t1.price -> {
                        t0.creationTimeSeconds.compareTo(t1.creationTimeSeconds)
                    }
                    else -> {
                        t0.price.toDouble().compareTo(t1.price.toDouble())
                    }
                }
            }
        }
    }

    /**
     * Its id is passed in separately and is not derived from steamId.
     */
    data class SteamAccountHeader(
        val steamId: String,
        val steamIcon: String?,
        override val id: String
    ) : OrderGroup

}
