/*
 * Maps dimension names to R.dimen ids as compile-time int constants. Each holds only a resource
 * id, so a caller must still resolve it, e.g. with getDimensionPixelSize, to get pixels.
 */
package app.resources

import com.netease.buff.R

/**
 * Dimension resources (and the grid size) under the names the code reads them by, joined to the one app `R`.
 */
object DimenRes {
    const val assetIconTextSize = R.dimen.asset_icon_text_size
    const val bottomBarHeight = R.dimen.bottom_bar_height
    const val bubbleStrokeWidth = R.dimen.bubble_stroke_width
    const val couponTagTextSize = R.dimen.coupon_tag_text_size
    const val dividerInset = R.dimen.divider_inset
    const val dividerSize = R.dimen.divider_size
    const val dividerWidth = R.dimen.divider_width
    const val dragElevation = R.dimen.drag_elevation
    const val edgeOffset = R.dimen.edge_offset
    const val errorTextSize = R.dimen.error_text_size
    const val gridBottomOffset = R.dimen.grid_bottom_offset
    const val gridPadding = R.dimen.grid_padding
    /**
     * gridSpacing and grid_spacing are two names for the same R.dimen.grid_spacing id. Editing
     * that dimension changes every user of either name, and renaming one leaves the other in
     * place.
     */
    const val gridSpacing = R.dimen.grid_spacing
    const val grid_spacing = R.dimen.grid_spacing
    const val iconSize = R.dimen.icon_size
    const val itemSpacing = R.dimen.item_spacing
    const val listPadding = R.dimen.list_padding
    const val listVerticalPadding = R.dimen.list_vertical_padding
    const val markerSpacing = R.dimen.marker_spacing
    const val markerStroke = R.dimen.marker_stroke
    const val markerTextSize = R.dimen.marker_text_size
    const val marqueeFadeLength = R.dimen.marquee_fade_length
    const val marqueeTextSize = R.dimen.marquee_text_size
    const val popupElevation = R.dimen.popup_elevation
    const val restElevation = R.dimen.rest_elevation
    const val subtitleTextSize = R.dimen.subtitle_text_size
    const val tabElevation = R.dimen.tab_elevation
    const val tabTextSize = R.dimen.tab_text_size
    /**
     * Names here mix camelCase and snake_case as callers read them. A new entry needs the exact
     * name its callers use, and renaming an entry breaks them.
     */
    const val tag_corner_radius = R.dimen.tag_corner_radius
    const val textSize = R.dimen.text_size
    const val text_size_small = R.dimen.text_size_small
    const val titleTextSize = R.dimen.title_text_size
}
