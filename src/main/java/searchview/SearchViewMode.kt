package searchview

import com.squareup.moshi.Json

/**
 * How the Steam account picker of a search bar shows (the page config's "ui"): a full-width row
 * of accounts or a drop-down.
 */
enum class SearchViewMode {
    @Json(name = "full_width") FULL_WIDTH,
    @Json(name = "drop_down") DROP_DOWN
}
