/*
 * Holds the auction zone's configured sort keys, each with an optional LifeSpanConfig, and reduces
 * them to the sort values offered for one game.
 */
package com.netease.buff.market.search.model

import com.netease.buff.core.model.config.LifeSpanConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuctionFilterConfig(
        @Json(name = "zone_flatten_sort_keys")
        val zoneFlattenedSortKeysConfigured: List<LifeValue>? = null
) {

    @JsonClass(generateAdapter = true)
    data class LifeValue(
            @Json(name = "value")
            val value: String?,
            @Json(name = "life")
            val life: LifeSpanConfig? = null
    )

    companion object {
        /**
         * A null config or a null list yields the five defaults, led by a null value, but an empty
         * list yields an empty result. Entries with no life are kept, and so are null values.
         */
        fun AuctionFilterConfig?.getSortOptionsForGame(gameId: String) = this?.let { auctionFilterConfig ->
            auctionFilterConfig.zoneFlattenedSortKeysConfigured?.mapNotNull {
                if (it.life?.isAvailableFor(gameId) ?: true) {
                    true to it.value
                } else {
                    null
                }
            }?.map { it.second }
        } ?: listOf(null, "price.desc", "price.asc", "discount.desc", "sticker_premium.asc")

        /** The sort values the auction zone offers for [gameId]: [config]'s, or the fixed defaults. */
        fun sortChoiceValues(config: AuctionFilterConfig?, gameId: String): List<String?> = config.getSortOptionsForGame(gameId)
    }
}
