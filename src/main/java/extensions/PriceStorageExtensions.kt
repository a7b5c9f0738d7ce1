package extensions

import android.content.res.Resources
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/** A price in its storage form: whole cents, so prices that differ below a cent are equal. */
fun Double.toStorageLong(): Long = (this * 100).roundToLong()

/** [value] in its storage form ([toStorageLong]). */
fun toLongValue(value: Double): Long = value.toStorageLong()

/** [dp] density-independent pixels in pixels. */
fun Resources.toPx(dp: Int): Int = (dp * displayMetrics.density).roundToInt()
