package com.netease.buff.core

import android.util.Log

/**
 * The app's log. Lines go to logcat and to a short in-memory history that error reports can
 * read.
 */
object CoreSingleton {

    private const val TAG = "Core"
    private const val HISTORY_SIZE = 100

    private val history = ArrayDeque<String>()

    /** The most recent lines, oldest first. */
    val recentLines: List<String>
        get() = synchronized(history) { history.toList() }

    fun log(message: String) {
        Log.i(TAG, message)
        remember(message)
    }

    fun logError(message: String) {
        Log.e(TAG, message)
        remember("E: $message")
    }

    /** Logs where it is called from. */
    fun trace() {
        logError(Log.getStackTraceString(Throwable("trace")))
    }

    /** Forgets the history. */
    fun clearState() {
        synchronized(history) { history.clear() }
    }

    fun onQRCodeScanned(text: String) {
        log("QR code scanned: $text")
    }

    private fun remember(line: String) {
        synchronized(history) {
            history.addLast(line)
            while (history.size > HISTORY_SIZE) history.removeFirst()
        }
    }
}
