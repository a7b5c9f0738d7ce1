/*
 * Exposes a lazily created, non-replaying shared flow of bid-record events.
 */
package app.auction.bid

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow

internal class MyBidRecordsViewModel() : ViewModel() {
    val eventFlow: MutableSharedFlow<MyBidRecordsEvent> by lazy {
        MutableSharedFlow()
    }
}
