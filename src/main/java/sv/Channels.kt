package sv

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableSharedFlow

/** Offers [element] without suspending; false when the channel is full or closed. */
fun <E> SendChannel<E>.offerSafely(element: E): Boolean = trySend(element).isSuccess

/** Emits [element] without suspending; false when the flow's buffer is full. */
fun <E> MutableSharedFlow<E>.offerSafely(element: E): Boolean = tryEmit(element)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> withIoContext(block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T =
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO, block)

/** The colour of a `#RRGGBB` / `#AARRGGBB` string. */
fun String.parseColor(): Int = android.graphics.Color.parseColor(this)

/** [dp] density-independent pixels in pixels, unrounded. */
fun android.content.res.Resources.dpFloat(dp: Float): Float = dp * displayMetrics.density
