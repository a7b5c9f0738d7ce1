package ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Starts CPU-bound [block] (encoding, drawing) on the computation pool; await the result.
 */
fun <T> CoroutineScope.asyncCompute(block: suspend CoroutineScope.() -> T): Deferred<T> =
    async(Dispatchers.Default, block = block)
