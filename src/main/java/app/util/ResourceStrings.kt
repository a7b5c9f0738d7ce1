package app.util

import appcontext.AppContextHolder

/**
 * Strings read by resource id outside any screen, through the application context.
 */
object ResourceStrings {

    /** The text of string resource [id], in the app's current language. */
    fun get(id: Int): String = AppContextHolder.get().getString(id)
}
