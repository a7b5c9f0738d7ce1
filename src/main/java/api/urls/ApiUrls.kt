/*
 * Builds the market and help endpoint addresses by passing fixed paths to ApiUrlBuilder, using
 * getApiUrl for API paths and getWebUrl for the help page.
 */
package api.urls

import com.netease.buff.core.ApiUrlBuilder

object ApiUrls {

    fun getGoodsTabListUrl() = ApiUrlBuilder.getApiUrl("/api/market/goods_tab_list")

    fun getGoodsTabChangeUrl() = ApiUrlBuilder.getApiUrl("/api/market/goods_tab_change")

    fun getPriceHistoryBuffUrl() = ApiUrlBuilder.getApiUrl("/api/market/goods/price_history/buff")

    fun getPriceHistoryBuffDaysUrl() = ApiUrlBuilder.getApiUrl("/api/market/goods/price_history/buff/days")

    fun getPriceHistoryUrl() = ApiUrlBuilder.getApiUrl("/api/market/goods/price_history")

    fun getPriceHistorySteamDaysUrl() = ApiUrlBuilder.getApiUrl("/api/market/goods/price_history/steam/days")

    /**
     * The game value is inserted into the query string as given, without encoding, before the
     * fixed fragment.
     */
    fun getHelpUrl(game: String) = ApiUrlBuilder.getWebUrl("/m/help?game=$game#N_buy_help")
}
