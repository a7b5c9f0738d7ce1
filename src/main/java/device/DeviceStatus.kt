package device

import android.content.Context
import android.os.PowerManager

/** The state of the device the app runs on. */
object DeviceStatus {
    /** Whether the screen is on (the device is interactive); false without a [context]. */
    fun isInteractive(context: Context?): Boolean {
        val powerManager = context?.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return powerManager.isInteractive
    }
}
