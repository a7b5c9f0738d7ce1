package display

import android.content.Context

/** Sizes of the screen the app's context is shown on, in pixels. */
object ScreenUtils {

    /** The width of the screen in pixels. */
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** The width of the screen in pixels. */
    fun getScreenWidth(context: Context): Int = screenWidth(context)

    /** The width of the screen in pixels. */
    fun getWidthPixels(context: Context): Int = screenWidth(context)

    /** The height of the screen in pixels. */
    fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** The height of the screen in pixels. */
    fun getScreenHeight(context: Context): Int = screenHeight(context)
}

/** The height of the screen in pixels. */
fun android.content.Context.getScreenHeight(): Int = ScreenUtils.screenHeight(this)
