package steamdata

import com.squareup.moshi.Json

/**
 * Which Steam accounts a page's account picker offers (the page config's "data"): every account
 * with an all-accounts entry first, or the accounts alone.
 */
enum class SteamAccountDataType {
    @Json(name = "include_all") INCLUDE_ALL,
    @Json(name = "exclude_all") EXCLUDE_ALL
}
