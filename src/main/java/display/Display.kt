package display

import android.content.Context
import android.content.res.Resources

/** The width of the screen in pixels. */
val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

/** The width of the screen in pixels. */
val Resources.screenWidth: Int
    get() = displayMetrics.widthPixels

/** The width of [context]'s screen in pixels. */
fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
