package inventory.brasavia

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * A queue of work items taken newest first: [push]ed items wait [delayMillis], then go to
 * [consumer] in batches of up to [batchSize], at most [maxConcurrent] batches at a time, in
 * [scope]. The items pushed last (e.g. the assets scrolled to last) are handled first.
 */
class AsyncLifoDeque<T>(
    private val batchSize: Int,
    private val delayMillis: Long,
    maxConcurrent: Int,
    private val scope: CoroutineScope,
    private val consumer: suspend (List<T>) -> Unit
) {
    private val deque = ArrayDeque<T>()
    private val permits = Semaphore(maxConcurrent)
    private var drainJob: Job? = null

    /** Whether [item] waits in the queue. */
    fun contains(item: T): Boolean = synchronized(deque) { deque.contains(item) }

    /** Queues [item] ahead of the items already waiting. */
    fun push(item: T) {
        synchronized(deque) { deque.addFirst(item) }
        schedule()
    }

    /** Queues [items] ahead of the items already waiting. */
    fun pushAll(items: List<T>) {
        synchronized(deque) { items.asReversed().forEach { deque.addFirst(it) } }
        schedule()
    }

    /** Drops the waiting items; batches already handed to the consumer go on. */
    fun clear() {
        synchronized(deque) { deque.clear() }
    }

    private fun schedule() {
        synchronized(deque) {
            if (drainJob?.isActive == true) return
            drainJob = scope.launch { drain() }
        }
    }

    private suspend fun drain() {
        while (true) {
            delay(delayMillis)
            val batch = synchronized(deque) {
                val batch = List(minOf(batchSize, deque.size)) { deque.removeFirst() }
                if (batch.isEmpty()) drainJob = null
                batch
            }
            if (batch.isEmpty()) return
            permits.acquire()
            scope.launch {
                try {
                    consumer(batch)
                } finally {
                    permits.release()
                }
            }
        }
    }
}
