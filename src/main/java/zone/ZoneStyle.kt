package zone

import sv.ValueProvider

/**
 * The kind of a goods zone (a themed list of the market's home page), as its entry's `style`
 * names it; the zone screens pick their empty text, sort options and price display from it.
 */
enum class ZoneStyle(override val value: String) : ValueProvider {
    BOOKMARKS("bookmarks"),
    TOP_BOOKMARKED("top_bookmarked"),
    RECOMMEND("recommend"),
    PRICE_DROPS("price_drops");

    companion object {
        /** The style named [value]; null for none or a style this app does not know. */
        fun from(value: String?): ZoneStyle? = entries.firstOrNull { it.value == value }
    }
}
