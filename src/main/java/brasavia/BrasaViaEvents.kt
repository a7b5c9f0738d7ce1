package brasavia

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Tells the fast-supply pages which supply (by id) changed. */
object BrasaViaEvents {

    private val flow = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** The ids of the supplies that changed, as they change. */
    fun changes(): SharedFlow<String> = flow.asSharedFlow()

    /** The supply [id] changed. */
    fun notifyChanged(id: String) {
        flow.tryEmit(id)
    }
}
