package com.netease.buff.bargain.network.model

import com.squareup.moshi.Json

/**
 * One quick message for a bargain: a fixed text or a user's template awaiting review. [text] may
 * hold the placeholders `[[history_highest_bargain_price]]` and `[[input_price]]`.
 */
data class BargainMessageItem(
    @Json(name = "id") val id: String = "",
    @Json(name = "key") val key: String? = null,
    @Json(name = "text") val text: String = ""
) {
    companion object {
        private const val HISTORY_HIGHEST_PRICE = "[[history_highest_bargain_price]]"

        /**
         * The text of [item] with the highest bargain price so far put in place of its
         * placeholder; without a price the text is shown as it is.
         */
        fun formatContent(item: BargainMessageItem, historyHighestBargainPrice: String?): String {
            return if (historyHighestBargainPrice == null) item.text else item.text.replace(HISTORY_HIGHEST_PRICE, historyHighestBargainPrice)
        }
    }
}
