package utils

import android.content.Context
import com.netease.buff.core.BuffActivity
import extensions.toActivity

/** The app activity this context is, or wraps; null if there is none. */
val Context.asBuffActivity: BuffActivity?
    get() = toActivity() as? BuffActivity

/** The app activity this context is, or wraps; null if there is none. */
fun Context.asBuffActivity(): BuffActivity? = toActivity() as? BuffActivity

/** The app activity [context] is, or wraps; null if there is none. */
@JvmName("asBuffActivityOf")
fun asBuffActivity(context: Context): BuffActivity? = context.asBuffActivity()
