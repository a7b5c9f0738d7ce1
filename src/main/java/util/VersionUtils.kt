package util

import android.os.Build

/**
 * Checks of the platform version that the views use before calling newer framework members.
 */
object VersionUtils {

    /** Android 6.0 (API 23) or newer. */
    val isAtLeastM: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** Whether every View has a foreground drawable (API 23; only FrameLayout before). */
    fun supportsForeground(): Boolean = isAtLeastM
}
