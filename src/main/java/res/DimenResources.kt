package res

import com.netease.buff.R

/**
 * Dimensions under the names the code reads them by, joined to the one app `R`.
 */
object DimenResources {
    const val gridSpacing = R.dimen.grid_spacing
    const val homeRecommendGameSpace = R.dimen.home_recommend_game_space
    const val itemMaxWidth = R.dimen.item_max_width
    const val itemMinWidth = R.dimen.item_min_width
    const val listEdgePadding = R.dimen.list_edge_padding
    const val margin = R.dimen.margin
    const val maxItemWidth = R.dimen.max_item_width
    const val minItemWidth = R.dimen.min_item_width
    const val modal = R.dimen.modal
    const val padding = R.dimen.padding
    const val statsTextSize = R.dimen.stats_text_size
}
