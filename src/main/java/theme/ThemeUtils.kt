package theme

import android.content.res.Configuration

/**
 * Reads the day/night state the app is drawn in.
 */
object ThemeUtils {

    /** Whether [configuration] is in night (dark) mode. */
    fun isDarkTheme(configuration: Configuration): Boolean =
        configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** The same as [isDarkTheme]. */
    fun isDarkMode(configuration: Configuration): Boolean = isDarkTheme(configuration)
}
