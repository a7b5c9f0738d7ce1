package util

import android.content.Context
import com.netease.buff.core.BuffActivity
import extensions.toActivity
import kotlin.math.ceil

/** The screen (a [BuffActivity]) this context belongs to, or null. */
fun Context.toCoreActivity(): BuffActivity? = toActivity() as? BuffActivity

/** A price as the server sends it ("12.5") in cents (1250); blank or unreadable gives 0. */
fun String?.toPriceLong(): Long = (this?.trim()?.toDoubleOrNull() ?: 0.0).toCents()

/** A measured text width in whole pixels, rounded up. */
fun Float.toWidthPx(): Int = ceil(this).toInt()
