/*
 * Suspending wrapper that builds a backpack request for the game of the activity's goods, with two
 * leading literal arguments of 1, and runs it through seed.
 */
package com.netease.buff.market.activity.market.batchBuy

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.BackpackResponse
import app.market.request.BackpackRequest

internal class FetchBackpackCoroutine(private val activity: BatchBuyActivity) {
    suspend fun invoke(): ValidatedResult<BackpackResponse> {
        return BackpackRequest(
            1,
            1,
            gameId = activity.goods.game
        ).seed()
    }
}
