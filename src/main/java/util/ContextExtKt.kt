package util

import android.content.Context
import com.netease.buff.core.BuffActivity
import extensions.toActivity

/** Context helpers in the static form some callers use (`ContextExtKt.findBuffActivity(context)`). */
object ContextExtKt {

    /** The app activity [context] is, or wraps; null if there is none. */
    fun findBuffActivity(context: Context): BuffActivity? = context.toActivity() as? BuffActivity
}
