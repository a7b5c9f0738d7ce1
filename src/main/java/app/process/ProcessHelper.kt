/*
 * Finds the name of the running process once and caches it. It then compares that name with the
 * package name to decide whether this is the main process. On API 28 and up the platform call
 * answers directly. Below that, the reflective ActivityThread lookup is tried first. If it yields
 * null, this pid is searched for in the ActivityManager list of running processes.
 */
package app.process

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.os.Process
import androidx.core.content.getSystemService
import appcontext.AppContextHolder
import platform.SdkVersions

object ProcessHelper {

    val processName: String by lazy {
        val context = AppContextHolder.getContext()
        if (SdkVersions.isAtLeastP()) {
            return@lazy Application.getProcessName()
        }
        // Only reached below API 28, and because currentProcessName is also lazy, the reflective
        // lookup runs at most once.
        currentProcessName?.let {
            return@lazy it
        }
        val pid = Process.myPid()
        val am = context.getSystemService<ActivityManager>()
        @Suppress("DEPRECATION")
        val processInfos: List<ActivityManager.RunningAppProcessInfo> = am?.runningAppProcesses.orEmpty()
        // If the service is missing or no entry has this pid, the name is an empty string, so
        // isMainProcess is false.
        processInfos.firstOrNull { it.pid == pid }?.processName.orEmpty()
    }

    @get:SuppressLint("PrivateApi")
    private val currentProcessName by lazy {
        /*
            在Android P前可以使用 ActivityThread 的 currentProcessName 方法获取到当前进程的名字。
            但由于使用了反射，所以不一定成功。如果反射获取currentProcessName失败，则回退到原来的方法。
         */
        try {
            val activityThread = Class.forName(
                "android.app.ActivityThread",
                false,
                Application::class.java.classLoader
            )
            val currentProcessName = activityThread.getDeclaredMethod("currentProcessName")
            currentProcessName.isAccessible = true
            // The safe cast turns a non-String return into null, which sends processName down the
            // ActivityManager path.
            currentProcessName.invoke(null) as? String
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        }
    }

    val isMainProcess: Boolean by lazy {
        val context = AppContextHolder.getContext()
        processName == context.packageName
    }
}
