/*
 * Each call returns a new MutableSharedFlow with no replay or extra buffer.
 */
package app.listing.router

import kotlinx.coroutines.flow.MutableSharedFlow

object EventChannelFactory : () -> MutableSharedFlow<BuyOrderRouter.EventWrapper> {
    override fun invoke(): MutableSharedFlow<BuyOrderRouter.EventWrapper> {
        return MutableSharedFlow()
    }
}
