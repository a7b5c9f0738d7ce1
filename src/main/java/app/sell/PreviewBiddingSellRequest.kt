/*
 * Builds a GET that asks the server for the prices that match the given incomes for goods in one
 * game.
 */
package app.sell

import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.listing.creation.network.response.BiddingSellingPreviewResponse
import http.NameValuePair
import app.util.formatDouble
import extensions.join

class PreviewBiddingSellRequest(game: String, goodsIdsToIncomes: List<Pair<String, Number>>) : GameApiRequest<BiddingSellingPreviewResponse>(
    requestMethod = Method.GET,
    url = SellApiUrls.pricesFromIncomesUrl(),
    parameters = buildParams(game, goodsIdsToIncomes)
) {

    companion object {

        /**
         * Splits the pairs into two parallel comma-joined lists in the same order, so the n-th
         * income belongs to the n-th goods id. For example, [(a, 12.5), (b, 3)] gives incomes
         * formatted from 12.5 and 3.0, and goods_ids "a,b".
         */
        private fun buildParams(game: String, goodsIdsToIncomes: List<Pair<String, Number>>): Array<NameValuePair> {
            return mutableListOf<NameValuePair>().also {
                it.add(NameValuePair("game", game))
                it.add(NameValuePair("incomes", join(",", goodsIdsToIncomes.map { formatDouble(it.second.toDouble()) })))
                it.add(NameValuePair("goods_ids", join(",", goodsIdsToIncomes.map { it.first })))
            }.toTypedArray()
        }
    }
}
