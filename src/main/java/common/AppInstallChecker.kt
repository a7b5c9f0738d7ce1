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

    /** Whether the app [packageName] is installed, as [pm] knows it. */
    fun isInstalled(packageName: String, pm: android.content.pm.PackageManager): Boolean = try {
        pm.getPackageInfo(packageName, 0)
        true
    } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
        false
    }
}
