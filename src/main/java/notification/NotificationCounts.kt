package notification

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import java.util.concurrent.ConcurrentHashMap

/**
 * The counts of new notifications by kind that [NotificationCenter] last fetched, and the game the
 * user was in then; the badges follow [changes].
 */
object NotificationCounts {

    private val state = MutableStateFlow<Map<String, Int>>(emptyMap())

    private val fetchedIn = MutableStateFlow("")

    /** Tells when the counts change, or the game they were fetched in (after a switch the same counts mean other badges). */
    val changes: Flow<Map<String, Int>> = combine(state, fetchedIn) { counts, _ -> counts }

    val counts: Map<String, Int>
        get() = state.value

    /** The game (its name) the counts were fetched in. */
    @Volatile
    var game: String = ""
        private set

    fun update(counts: Map<String, Int>, game: String) {
        this.game = game
        fetchedIn.value = game
        state.value = counts
    }

    /** The last fetched counts of each account kept on the device, by user id. */
    val byUser = ConcurrentHashMap<String, Map<String, Int>>()
}
