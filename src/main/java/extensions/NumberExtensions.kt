package extensions

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/** The smallest whole number not below this value, e.g. 2.1f gives 3. */
fun Float.ceilInt(): Int = ceil(this).toInt()

/** The largest whole number not above this value, e.g. -2.1f gives -3. */
fun Float.floorInt(): Int = floor(this).toInt()

/** The nearest whole number, halves rounding up. */
fun Float.roundInt(): Int = roundToInt()

/** A lazy value for objects used on one thread only: no locking. */
fun <T> unsyncLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
