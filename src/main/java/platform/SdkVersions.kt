package platform

import android.os.Build

/**
 * What the Android version the app runs on supports.
 */
object SdkVersions {

    /** Whether java.net.HttpCookie reports the HttpOnly flag (API 24 and later). */
    fun supportsHttpOnly(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
