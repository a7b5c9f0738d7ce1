package notification

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * The counts of new notifications by kind that [NotificationCenter] last fetched, and the game the
 * user was in then; the badges follow [changes].
 */
object NotificationCounts {

    private val state = MutableStateFlow<Map<String, Int>>(emptyMap())

    val changes: StateFlow<Map<String, Int>> = state

    val counts: Map<String, Int>
        get() = state.value

    /** The game (its name) the counts were fetched in. */
    @Volatile
    var game: String = ""
        private set

    fun update(counts: Map<String, Int>, game: String) {
        this.game = game
        state.value = counts
    }

    /** The last fetched counts of each account kept on the device, by user id. */
    val byUser = ConcurrentHashMap<String, Map<String, Int>>()
}
