package app

import android.os.Build

/**
 * Checks of the Android version the app runs on.
 */
object SdkVersion {

    /** Android 7.0 (API 24) or later. */
    fun isAtLeastN(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** Android 8.0 (API 26) or later. */
    fun isOreoOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
