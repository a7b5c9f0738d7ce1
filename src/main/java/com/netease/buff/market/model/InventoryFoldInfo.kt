/*
 * Holds the folded-item counts and key decoded from JSON, plus selection lists that callers set
 * later, and derives the counts and labels shown for a fold. The lazy values are fixed from the
 * constructor values on first read. totalCount and its label are instead recomputed on every read
 * from whichever selection list is set.
 */
package com.netease.buff.market.model

import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ui.dialog.HighlightTextFormatter
import kotlin.math.max

/**
 * 折叠物品相关信息.
 *
 * foldAssetCountRaw 当前折叠物品的全部个数;
 *
 * foldAssetTradableCountRaw 折叠物品中当前可交易物品的个数;
 */
@JsonClass(generateAdapter = true)
data class InventoryFoldInfo(@Json(name = "fold_asset_count") val foldAssetCountRaw: Int? = null, @Json(name = "fold_asset_tradable_count") val foldAssetTradableCountRaw: Int? = null, @Json(name = "fold_unique_key") val foldUniqueId: String? = null) {

    /**
     * 当有cooldown的物品被选中的时候，把这些物品的id收集起来，如果没有是null
     */
    var cooldownSelectedAssetIds: List<String>? = null
    val cooldownSelectedCount: Int
        get() = if (cooldownSelectedAssetIds == null) 0 else cooldownSelectedAssetIds!!.size

    /**
     * 计算 totalCount 时，这些 id 不算作被排除的物品
     */
    var foldExcludeCoolDownAssetIds: List<String>? = null

    /**
     * 不为 null 时，totalCount 即为其个数
     */
    var inventoryToFlatten: List<ListingPreviewRequestAssetInfo>? = null

    /**
     * 需要从可交易个数中去除的物品 id
     */
    var inventoryToExclude: List<String>? = null

    val hasFoldUniqueKey: Boolean by lazy {
        foldUniqueId.isNullOrBlank().not()
    }

    /**
     * Needs a non-blank key, a count above 1 and a present tradable count; for example, a count of
     * 1 or a missing tradable count means not foldable, which makes getCountLabel return null.
     */
    val isFoldable: Boolean by lazy {
        foldUniqueId.isNullOrBlank().not() && foldAssetCountRaw != null && (foldAssetCountRaw ?: 0) > 1 && foldAssetTradableCountRaw != null
    }

    val foldAssetCountValue: Int by lazy {
        foldAssetCountRaw ?: 0
    }

    val foldAssetTradableCountValue: Int by lazy {
        foldAssetTradableCountRaw ?: 0
    }

    val foldAssetCountLabel: String by lazy {
        HighlightTextFormatter.formatCount(foldAssetCountValue, 1000, "1k+")
    }

    var selectedInDetailPage = false

    val totalCountLabel: String
        get() = HighlightTextFormatter.formatCount(totalCount, 1000, "1k+")

    /**
     * Priority: a flatten list wins outright, then an exclude list; only when neither is set do
     * the cooldown and tradable counts decide alone.
     */
    val totalCount: Int
        get() {
            if (inventoryToFlatten != null) {
                return inventoryToFlatten!!.size
            } else if (inventoryToExclude != null) {
                // 可交易个数减去被排除（且不在 foldExcludeCoolDownAssetIds 中）的个数，再加上选中的冷却中物品个数
                val excludeIds = foldExcludeCoolDownAssetIds ?: emptyList()
                // Example: tradable 10, exclude [a, b, c], cooldown-exempt [c] and 2 cooldown
                // items selected gives max(10 - 2, 0) + 2 = 10. The clamp applies before the
                // cooldown count is added, so tradable 1 with 3 counted exclusions gives 0 + 2.
                return max(foldAssetTradableCountValue - inventoryToExclude!!.count { it !in excludeIds }, 0) + cooldownSelectedCount
            }

            // With no list set, a non-empty cooldown selection replaces the tradable count rather
            // than adding to it.
            return if (cooldownSelectedCount > 0) cooldownSelectedCount else foldAssetTradableCountValue
        }

    /**
     * Resets all four lists so totalCount falls back to the tradable count; selectedInDetailPage
     * and the lazy values are left unchanged.
     */
    fun clearAssetLists() {
        inventoryToFlatten = null
        inventoryToExclude = null
        cooldownSelectedAssetIds = null
        foldExcludeCoolDownAssetIds = null
    }

    fun getCountLabel(checked: Boolean): String? {
        if (!isFoldable) {
            return null
        }
        // Checked rows show the live totalCount label, unchecked ones the cached full fold count.
        return if (checked) {
            totalCountLabel
        } else {
            foldAssetCountLabel
        }
    }

}
