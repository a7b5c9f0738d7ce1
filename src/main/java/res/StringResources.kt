/*
 * Names string ids from R.string in a stateless object, each member a compile-time Int constant.
 * Each value is an id, so the text still has to be read through a Context's resources.
 */
package res

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object StringResources {
    const val categoryHeader = R.string.category_header
    const val categoryLabel = R.string.category_label
    const val customStickerEmptyHint = R.string.custom_sticker_empty_hint
    const val dota2_home_hero_title = R.string.dota2_home_hero_title
    const val heroesTitle = R.string.heroes_title
    const val itemsTitle = R.string.items_title
    /**
     * The header and label names are separate strings for each field; for example, priceHeader and
     * priceLabel point at different ids.
     */
    const val lengthHeader = R.string.length_header
    const val nameHeader = R.string.name_header
    const val priceHeader = R.string.price_header
    const val priceLabel = R.string.price_label
    const val rarityHeader = R.string.rarity_header
    const val rarityLabel = R.string.rarity_label
    const val recentTitle = R.string.recent_title
    const val searchEmpty = R.string.search_empty
    const val stickerLimitHint = R.string.sticker_limit_hint
    const val stickerSummaryLabel = R.string.sticker_summary_label
}
