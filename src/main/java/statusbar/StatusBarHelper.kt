package statusbar

import android.view.Window
import androidx.core.view.WindowCompat

/** Switches the status bar icons of a window between dark and light. */
object StatusBarHelper {

    /** Dark icons (for a light status bar) with [light], light icons otherwise. */
    fun setLightStatusBar(window: Window, light: Boolean) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
    }
}
