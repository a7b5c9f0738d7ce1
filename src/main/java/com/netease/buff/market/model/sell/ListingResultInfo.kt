package com.netease.buff.market.model.sell

import java.io.Serializable

/**
 * What a listing or a price change did: one entry for each item that went through. The listing
 * screen hands it back to the screen that opened it.
 */
class ListingResultInfo(val results: MutableList<ListingResultData> = mutableListOf()) : Serializable {

    /** Same as [results]. */
    val value: List<ListingResultData> get() = results

    /** Same as [results]. */
    fun results(): List<ListingResultData> = results

    /**
     * An item listed or repriced: its asset, new [price], name, icon and tags; for a rent, the
     * longest rent in days, the price of a day and the deposit.
     */
    data class ListingResultData(
        val assetId: String,
        val price: Double,
        val name: String,
        val icon: String,
        val tags: List<String>? = null,
        val maxDays: Int? = null,
        val unitPrice: String? = null,
        val deposit: String? = null
    ) : Serializable
}
