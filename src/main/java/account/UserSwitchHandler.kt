package account

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Tells the parts of the app that keep data of the current user that it changed: they collect
 * [switches] and drop or reload what belonged to the previous user.
 */
object UserSwitchHandler {

    /** A change of the current user; either id is null when logged out. */
    data class Switch(val oldUserId: String?, val newUserId: String?)

    private val switchFlow = MutableSharedFlow<Switch>(extraBufferCapacity = 16)

    /** Emits once per change of the current user. */
    val switches: SharedFlow<Switch> = switchFlow

    fun onUserSwitched(oldUserId: String?, newUserId: String?) {
        switchFlow.tryEmit(Switch(oldUserId, newUserId))
    }
}
