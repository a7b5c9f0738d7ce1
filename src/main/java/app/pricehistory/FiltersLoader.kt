/*
 * Suspendable loader that builds a price-history filters request for the fragment's goods and the
 * chosen source, and returns its validated result.
 */
package app.pricehistory

import app.market.request.PriceHistoryFiltersRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market_goods.network.response.PriceHistoryFiltersResponse
import kotlinx.coroutines.CoroutineScope

class FiltersLoader(
    private val fragment: PriceHistoryFragment,
    private val isBuff: Boolean,
) : suspend (CoroutineScope) -> ValidatedResult<PriceHistoryFiltersResponse> {
    override suspend operator fun invoke(scope: CoroutineScope): ValidatedResult<PriceHistoryFiltersResponse> {
        // Game and id are read when the loader runs, so the request uses whatever goods the
        // fragment holds at that moment.
        val request = PriceHistoryFiltersRequest(
            fragment.goods.game,
            fragment.goods.id,
            isBuff
        )
        return request.load()
    }
}
