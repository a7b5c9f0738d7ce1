/*
 * Builds a plain-text memory report for a Sentry attachment, starting with JVM heap figures from
 * Runtime. It then adds system memory from ActivityManager, per-process memory stats and runtime
 * stats. Each of those last three sections runs in its own try, so a failure is logged and the
 * rest of the report is still returned.
 */
package app.report

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug

import com.netease.buff.core.AppContext
import util.Logger

class MemoryInfoAttachment : AttachmentSource {
    // countBits 20 for values in bytes, 10 for values in KB; the shift gives MB
    private fun Long.byteSize(countBits:Int=10):String{
        // Example: 3145728 with countBits 20 yields " 3145728B = 3MB". The shift truncates, so
        // values under one unit show 0MB.
        return " $this${
            when(countBits) {
                10-> "KB"
                20-> "B"
                else->""
            }
        } = ${this shr countBits}MB"
    }
    override fun getText(): String {
        val jvmMax = Runtime.getRuntime().maxMemory()
        val jvmTotal = Runtime.getRuntime().totalMemory()
        val jvmFree = Runtime.getRuntime().freeMemory()
        val jvmUsed = jvmTotal - jvmFree
        val builder = StringBuilder()
        builder.append("---jvm memory state---\n")
        builder.append("maxMemory:${jvmMax.byteSize(20)},\n")
        builder.append("totalMemory:${jvmTotal.byteSize(20)},\n")
        builder.append("freeMemory:${jvmFree.byteSize(20)},\n")
        builder.append("usedMemory(totalMemory-freeMemory):${jvmUsed.byteSize(20)},\n")
        // This is the share of the maximum heap, not of the currently reserved total.
        builder.append("used percent:${jvmUsed * 100f / jvmMax};\n")
        val sysinfo = ActivityManager.MemoryInfo()
        val context = AppContext.get()
        // With no app context the manager is null, and both ActivityManager sections are skipped.
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (manager != null) {
            try {
                manager.getMemoryInfo(sysinfo)
                builder.append("---system memory---\n")
                builder.append("availMem:${sysinfo.availMem.byteSize(20)},\n")
                builder.append("totalMem:${sysinfo.totalMem.byteSize(20)},\n")
                builder.append("lowMemory:${sysinfo.lowMemory};\n")
            }catch (e: Throwable){
                Logger.error("getMemoryInfo err:$"+e.getStackTraceString2())
            }
        }
        try {
            val pinfo = manager?.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))?.firstOrNull()
            // memoryStats needs API 23; its values are treated as kilobytes through the default
            // shift of 10.
            if (pinfo != null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                builder.append("---app memory statistics---\n")
                // A value that toLong cannot parse throws and ends this section, keeping the lines
                // already appended.
                pinfo.memoryStats.forEach { entry: Map.Entry<String, String> ->
                    builder.append("${entry.key}:${entry.value.toLong().byteSize()},\n")
                }
            }
        }catch (e: Throwable){
            Logger.error("getProcessMemoryInfo err:"+e.getStackTraceString2())
        }
        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                builder.append("--- runtime statistic ---\n")
                // Entries with null or empty values are dropped.
                Debug.getRuntimeStats()?.let { it.filter { !it.value.isNullOrEmpty() }.forEach { entry -> builder.append("${entry.key}:${entry.value},\n") } }
            }
        }catch (e: Throwable){
            Logger.error("getRuntimeStats err:"+e.getStackTraceString2())
        }
        return builder.toString()
    }

    override fun getFileName(): String {
        return "sentry_attachment_memory_info.txt"
    }
}
