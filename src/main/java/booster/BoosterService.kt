package booster

import boost.BoostStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The Steam accelerator. It routes Steam traffic through the accelerator's network; screens read
 * [status] to tell whether it runs. Nothing in this build starts it, so it stays
 * [BoostStatus.STOPPED] until [updateStatus] is told otherwise.
 */
object BoosterService {

    private val statusFlow = MutableStateFlow(BoostStatus.STOPPED)

    /** Whether the accelerator runs now. */
    val status: StateFlow<BoostStatus> = statusFlow

    fun updateStatus(status: BoostStatus) {
        statusFlow.value = status
    }
}
