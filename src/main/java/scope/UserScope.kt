package scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine scope of the current user's work: switching to another user cancels what was
 * started for the previous one.
 */
object UserScope : CoroutineScope {

    /** The key of the user the scope belongs to (a user id, or the client's id when logged out). */
    @Volatile
    var key: String? = null
        private set

    @Volatile
    private var context: CoroutineContext = SupervisorJob() + Dispatchers.Main

    override val coroutineContext: CoroutineContext
        get() = context

    /** Starts a fresh scope for [key]; the same key keeps the running scope. */
    @Synchronized
    fun switchTo(key: String) {
        if (key == this.key) {
            return
        }
        context.cancel()
        context = SupervisorJob() + Dispatchers.Main
        this.key = key
    }
}
