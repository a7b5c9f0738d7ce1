/*
 * Wraps the given event and emits it on BuyOrderRouter's shared channel.
 */
package app.listing.router

class NotifyOptionTypeCreateOrderSuccess(private val event: BuyOrderRouter.OptionTypeEvent) {
    suspend fun run() {
        BuyOrderRouter.channel.emit(BuyOrderRouter.EventWrapper(event))
    }
}
