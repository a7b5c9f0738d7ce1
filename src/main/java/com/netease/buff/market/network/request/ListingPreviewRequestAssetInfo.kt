/*
 * Turns inventory items into the entries of a network request body and defines how each entry maps
 * to JSON keys. buildFromInventories walks the inventories in order and, for each item, either
 * copies a prepared list of entries or converts the item with fromInventory, which copies its
 * identifiers and fold data. One fold key can be given new include or exclude data for a single
 * call, while the inventories themselves are only read.
 */
package com.netease.buff.market.network.request

import com.netease.buff.market.model.Inventory
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so Kotlin emits a synthetic default constructor that the generated
 * adapter calls when keys are missing; price defaults to an empty string while the other nullable
 * properties default to null.
 */
@JsonClass(generateAdapter = true)
data class ListingPreviewRequestAssetInfo(@Json(name = "game")
                                          var game: String = "",
                                          @Json(name = "goods_id")
                                          var goodsId: String = "",
                                          @Json(name = "contextid")
                                          val contextId: String = "",
                                          @Json(name = "assetid")
                                          val assetId: String = "",
                                          @Json(name = "classid")
                                          val classId: String = "",
                                          @Json(name = "instanceid")
                                          val instanceId: String = "",
                                          @Json(name = "market_hash_name")
                                          val marketHashName: String = "",
                                          @Json(name = "price")
                                          val price: String? = "",
                                          @Json(name = "fold_unique_key")
                                          val foldUniqueId: String? = null,
                                          @Json(name = "exclude_assets")
                                          val foldExcludeAssetIds: List<String>? = null,
                                          @Json(name = "buy_max_price")
                                          val buyMaxPrice: String? = null,
                                          @Json(name = "income")
                                          val income: String? = null,
                                          @Json(name = "description")
                                          val description: String? = null) {

    companion object {

        /**
         * Build a [List] of [ListingPreviewRequestAssetInfo] from inventories.
         *
         * The inventory whose fold unique id equals [updateUniqueId] takes [updateIncludedAssets]
         * or [updateExcludedAssetIds] instead of its own fold info.
         */
        fun buildFromInventories(inventories: List<Inventory>, updateUniqueId: String? = null, updateIncludedAssets: List<ListingPreviewRequestAssetInfo>? = null, updateExcludedAssetIds: List<String>? = null): List<ListingPreviewRequestAssetInfo> {
            val list = ArrayList<ListingPreviewRequestAssetInfo>()

            // Output order follows input order, and one inventory can add zero, one or many
            // entries.
            inventories.forEach { inventory ->
                if (inventory.foldUniqueId == updateUniqueId) {
                    // updateIncludedAssets wins over updateExcludedAssetIds when both are given,
                    // and the list is added once for each inventory that matches, not once per
                    // call.
                    if (updateIncludedAssets != null) {
                        list.addAll(updateIncludedAssets)
                    } else if (updateExcludedAssetIds != null) {
                        // The given exclusions replace the inventory's own inventoryToExclude
                        // rather than adding to it.
                        list.add(inventory.fromInventory(newFoldExcludeAssetIds = updateExcludedAssetIds))
                    } else {
                        list.add(inventory.fromInventory())
                    }
                } else if (inventory.foldInfo.isFoldable) {
                    // A flattened fold contributes its prepared entries in place of the folded
                    // item, so the item itself adds no entry of its own.
                    if (inventory.foldInfo.inventoryToFlatten != null) {
                        list.addAll(inventory.foldInfo.inventoryToFlatten!!)
                    } else if (inventory.foldInfo.inventoryToExclude != null) {
                        // No override is passed, so fromInventory takes inventoryToExclude as the
                        // exclusion list.
                        list.add(inventory.fromInventory())
                    } else {
                        list.add(inventory.fromInventory())
                    }
                } else {
                    list.add(inventory.fromInventory())
                }
            }

            return list
        }

        /**
         * Leaves price, income and description at their defaults, so every result has price "" and
         * null income and description.
         */
        fun Inventory.fromInventory(newFoldExcludeAssetIds: List<String>? = null): ListingPreviewRequestAssetInfo {
            val game = this.game
            // For example, a null goodsId with goods.id "123" gives "123"; if both are missing the
            // result is an empty string.
            val goodsId = this.goodsId ?: goods?.id ?: ""
            val contextId = this.contextId
            val assetId = this.assetId
            val classId = this.classId
            val instanceId = this.instanceId
            val marketHashName = this.marketHashName
            val foldUniqueId = this.foldUniqueId
            // Only null falls through to inventoryToExclude, so passing an empty list still
            // overrides it.
            val foldExcludeAssetIds = newFoldExcludeAssetIds ?: foldInfo.inventoryToExclude
            val buyMaxPrice = this.buyMaxPrice

            return ListingPreviewRequestAssetInfo(
                    game = game,
                    goodsId = goodsId,
                    contextId = contextId,
                    assetId = assetId,
                    classId = classId,
                    instanceId = instanceId,
                    marketHashName = marketHashName,
                    foldUniqueId = foldUniqueId,
                    foldExcludeAssetIds = foldExcludeAssetIds,
                    buyMaxPrice = buyMaxPrice
            )
        }
    }
}
