package extensions

import android.content.res.Resources
import util.ViewUtils
import util.toCents

/** A price in its storage form: whole cents ([toCents]), so prices that differ below a cent are equal. */
fun Double.toStorageLong(): Long = toCents()

/** [value] in its storage form ([toStorageLong]). */
fun toLongValue(value: Double): Long = value.toStorageLong()

/** [dp] density-independent pixels in pixels ([ViewUtils.dpToPx]). */
fun Resources.toPx(dp: Int): Int = ViewUtils.dpToPx(this, dp)
