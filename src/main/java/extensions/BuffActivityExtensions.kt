package extensions

import android.content.Context
import com.netease.buff.core.BuffActivity

/** The app activity this context is, or wraps; null if there is none. */
fun Context.findBuffActivity(): BuffActivity? = toActivity() as? BuffActivity

/** Same as [findBuffActivity], read as a property. */
val Context.findBuffActivity: BuffActivity? get() = findBuffActivity()

/** The app activity [context] is, or wraps; null if there is none. */
@JvmName("findBuffActivityOf")
fun findBuffActivity(context: Context): BuffActivity? = context.findBuffActivity()
