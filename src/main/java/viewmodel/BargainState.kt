package viewmodel

/**
 * What the bargain creation page shows about the seller's lowest acceptable price: nothing yet
 * ([Idle]), a request on its way ([Loading]), or the loaded [PriceLoaded.price].
 */
sealed class BargainState {
    object Idle : BargainState()

    object Loading : BargainState()

    data class PriceLoaded(val price: String) : BargainState()
}
