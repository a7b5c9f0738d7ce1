/*
 * Relays follow and unfollow results to lifecycle-bound listeners. follow and unfollow run the
 * request, call onOK on success and then send the new state, while a failure only reaches
 * onFailure with the error message. send queues into an unbounded channel that the coroutine
 * started in init drains into a shared flow, and subscribe collects that flow in the owner's
 * lifecycle scope.
 */
package app.like

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.follow.FollowUserRequest
import app.follow.UnfollowUserRequest
import kotlinx.coroutines.Dispatchers
import extensions.launchTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

object FollowManager {

    data class FollowState(val id: String, val followed: Boolean)

    /**
     * Has no replay, so a subscriber only sees events emitted after it starts collecting, and an
     * event emitted with no collector is dropped.
     */
    private val followEvents = MutableSharedFlow<FollowState>()

    private val pendingEvents = Channel<FollowState>(Channel.UNLIMITED)

    init {
        CoroutineScope(Dispatchers.Default).launch {
            for (state in pendingEvents) {
                followEvents.emit(state)
            }
        }
    }

    suspend fun follow(id: String, onOK: () -> Unit, onFailure: (String?) -> Unit) {
        FollowUserRequest(id).call(onFailure = {
            onFailure.invoke(it.message)
        }) {
            onOK.invoke()
            send(id, true)
        }
    }

    suspend fun unfollow(id: String, onOK: () -> Unit, onFailure: (String?) -> Unit) {
        UnfollowUserRequest(id).call(onFailure = {
            onFailure.invoke(it.message)
        }) {
            onOK.invoke()
            send(id, false)
        }
    }

    fun send(userId: String, followed: Boolean) {
        // Events are queued and emitted in order by one coroutine, so callers never suspend, even when collectors are slow.
        pendingEvents.trySend(FollowState(userId, followed))
    }

    fun subscribe(lifecycleOwner: LifecycleOwner, action: (String, Boolean) -> Unit) {
        lifecycleOwner.lifecycleScope.launchTask {
            followEvents.collect { followState ->
                action(followState.id, followState.followed)
            }
        }
    }
}
