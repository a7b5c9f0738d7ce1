package app.market.filterconfig

/**
 * Where a saved filter configuration belongs; [value] is the server's `origin`.
 */
enum class FilterOrigin(val value: String) {
    MARKET_HOMEPAGE("market_homepage"),
    INVENTORY("inventory"),
    SHELF("shelf")
}
