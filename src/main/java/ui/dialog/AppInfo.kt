/*
 * Holds app-wide package facts and helpers for the notification settings screen and for launch
 * checks. Version code and name are read lazily from the package manager for the app's own
 * package, through AppContextHolder, on first access. Fixed package-name strings sit alongside
 * them. One method builds the settings intent and another launches it, doing nothing when no
 * activity handles it.
 */
package ui.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import appcontext.AppContextHolder
import app.SdkVersion
import java.io.InputStream

object AppInfo {
    val versionCode: Int by lazy { AppContextHolder.get().let { it.packageManager.getPackageInfo(it.packageName, 0).versionCode } }
    val versionName: String by lazy { AppContextHolder.get().let { it.packageManager.getPackageInfo(it.packageName, 0).versionName } }

    /**
     * Read once from the buff_build_id asset and trimmed; a blank file becomes null, and the !!
     * makes that first access throw.
     */
    val buffBuildId: String by lazy {
        AppContextHolder.get().assets.open("buff_build_id").use(InputStream::readBytes).decodeToString().trim().run { if (isNotEmpty()) this else null }!!
    }

    val buffPackageName: String by lazy {
        "com.netease.buff163"
    }

    @JvmField
    val qqPackageNames: List<String> = listOf(
        "com.tencent.mobileqq",
        "com.tencent.qqlite",
        "com.tencent.minihd.qq",
        "com.tencent.mobileqqi"
    )

    val alipayRcPackageName: String = "com.eg.android.AlipayGphoneRC"

    val alipayPackageName: String = "com.eg.android.AlipayGphone"

    val alipayPackageId: String = "com.eg.android.AlipayGphone"

    /**
     * On Oreo and later the target package goes into the platform's EXTRA_APP_PACKAGE; before
     * that, the app_package and app_uid extras are taken from the passed context. NEW_TASK lets a
     * context that is not an activity start it.
     */
    fun createNotificationSettingsIntent(context: Context, packageName: String): Intent {
        fun Intent.putOreoExtras() {
            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        }

        fun Intent.putLegacyExtras() {
            putExtra("app_package", context.packageName)
            putExtra("app_uid", context.applicationInfo.uid)
        }

        val intent = Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        if (SdkVersion.isOreoOrLater()) {
            intent.putOreoExtras()
        } else {
            intent.putLegacyExtras()
        }
        return intent
    }

    /**
     * If no activity resolves the intent, the ActivityNotFoundException is caught and nothing
     * happens.
     */
    fun openNotificationSettings(context: Context, packageName: String) {
        val intent = AppInfo.createNotificationSettingsIntent(context, packageName)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * True only if the package has a launch intent and that intent resolves to an activity on this
     * device.
     */
    fun canLaunchPackage(packageName: String, packageManager: PackageManager): Boolean {
        val launch = packageManager.getLaunchIntentForPackage(packageName)
        return launch != null && launch.resolveActivity(packageManager) != null
    }

}
