package compat

import android.os.Build

/**
 * Device quirks. Before Android 6.0 a permission is granted at install, so whether the camera may
 * really be used is only known by opening it; some brands' own permission managers block it then.
 */
object DeviceCompat {

    /** True when the camera permission can't be told from the granted flag (before Android 6.0). */
    fun needsBrandCheck(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
}
