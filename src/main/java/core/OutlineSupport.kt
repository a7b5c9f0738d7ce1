package core

import android.os.Build

/** Whether views can clip to their outline and draw a foreground drawable (Android 6.0 and later). */
object OutlineSupport {
    val isSupported: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
