package platform

import android.os.Build

/**
 * What the Android version the app runs on supports.
 */
object SdkVersions {

    /** Whether java.net.HttpCookie reports the HttpOnly flag (API 24 and later). */
    fun supportsHttpOnly(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** Whether the system runs Android 9 (API 28) or later. */
    fun isAtLeastP(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}

/** Whether the system runs Android 10 (API 29) or later. */
fun isAtLeastQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

/** [color] with its alpha channel replaced by [alpha] (0..255). */
fun withAlpha(alpha: Int, color: Int): Int = (color and 0x00ffffff) or (alpha shl 24)

/** Whether the system has a notification settings screen of the app to open (API 19 and later). */
fun canOpenNotificationSettings(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
