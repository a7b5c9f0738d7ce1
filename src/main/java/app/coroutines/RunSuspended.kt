package app.coroutines

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [block] off the main thread and returns its result to the calling coroutine. */
suspend fun <T> runSuspended(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }
