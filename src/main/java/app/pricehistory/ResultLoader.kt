/*
 * Suspendable loader that builds a price-history request from the fragment's goods, time range and
 * selected filter, plus the tab, price type and details flag given at construction, and returns
 * the validated result.
 */
package app.pricehistory

import app.market.request.PriceHistoryRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market_goods.network.response.PriceHistoryResponse
import kotlinx.coroutines.CoroutineScope

class ResultLoader(
    private val fragment: PriceHistoryFragment,
    private val isBuff: Boolean,
    private val period: PriceHistoryRequest.Period?,
    private val withDetails: Boolean
) : suspend (CoroutineScope) -> ValidatedResult<PriceHistoryResponse> {
    override suspend operator fun invoke(scope: CoroutineScope): ValidatedResult<PriceHistoryResponse> {
        val filter = fragment.selectedFilterItem
        // The selected filter is sent only for the buff source, as a single key-value pair.
        // Otherwise filters is null, and the period may also be null.
        val request = PriceHistoryRequest(
            gameId = fragment.goods.game,
            goodsId = fragment.goods.id,
            isBuff = isBuff,
            daysToQuery = fragment.timeRange,
            buffPriceType = period,
            withDetails = withDetails,
            filters = if (isBuff && filter != null) listOf(filter.key to filter.value) else null,
        )
        return request.load()
    }
}
