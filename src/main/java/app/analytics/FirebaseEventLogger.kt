/*
 * Logs analytics events and sets a hashed user ID on one lazily created Firebase Analytics
 * instance; event values longer than 100 characters are cut before they become bundle entries.
 */
package app.analytics

import android.annotation.SuppressLint
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import appcontext.AppContextHolder

@SuppressLint("MissingPermission")
object FirebaseEventLogger {
    val firebase by lazy {
        // Reading UidHasher.sdk first initializes the Firebase app before the analytics instance
        // is obtained.
        UidHasher.sdk
        FirebaseAnalytics.getInstance(AppContextHolder.context)
    }

    fun logEvent(name: String, keyValues: Map<String, String>?) {
        val keyValuesTruncated = keyValues?.let { truncateValues(it, 100) }
        firebase.logEvent(name, bundleOf(*(keyValuesTruncated?.toList()?.toTypedArray() ?: emptyArray())))
    }

    fun truncateValues(keyValues: Map<String, String>, valueLengthLimit: Int) = keyValues.mapValues {
        if (it.value.length > valueLengthLimit) {
            // With a limit of 100, a 150-character value keeps only its first 100 characters.
            it.value.substring(0, valueLengthLimit)
        } else it.value
    }

    fun setUserId(uid: String?) {
        val hashed = uid?.let { UidHasher.hashUid(it) }
        firebase.setUserId(hashed)
    }

}
