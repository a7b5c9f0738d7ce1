package common

import android.os.Build
import appcontext.AppContextHolder

/**
 * Facts about installed apps, this one included.
 */
object AppInstallChecker {

    /** This app's version code. */
    fun versionCode(): Long {
        val context = AppContextHolder.get()
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    }
}
