package coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The app-wide coroutine scope ([AppCoroutineScope]) and its dispatchers, for work that is tied to
 * no screen.
 */
object DispatcherHolder : CoroutineScope by AppCoroutineScope {

    /** The main-thread dispatcher. */
    val main: CoroutineDispatcher
        get() = Dispatchers.Main

    /** The app-wide scope itself. */
    val appScope: CoroutineScope
        get() = AppCoroutineScope
}
