/*
 * Stand-in for the app's API server: registers the routes of the market's goods, collections,
 * selling and store pages (each area in its own file).
 */
package server

/** Installs the routes of these pages' areas into [table]. */
fun installMarketPages(table: RouteTable) {
    StoreRoutes.installStore(table)
    CollectionsRoutes.installCollections(table)
    CollectionsRoutes.installRelated(table)
    SellHistoryRoutes.installSellHistory(table)
    RentPreferenceRoutes.installRentPreference(table)
    SearchSuggestRoutes.installSearchSuggest(table)
}
