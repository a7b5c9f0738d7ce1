package app.analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports a salted hash of the user ID to the reporting SDK.
 */
object UserIdTracker {

    /**
     * Collection is enabled once, on first use of the reporter.
     */
    val sdk by lazy {
        // Initializes the SDK before the reporter is obtained
        UidHasher.sdk
        FirebaseCrashlytics.getInstance().also {
            it.setCrashlyticsCollectionEnabled(true)
        }
    }

    fun setUserId(uid: String?) {
        // A null id makes no call, unlike FirebaseEventLogger, which passes null through.
        if (uid == null) return
        sdk.setUserId(UidHasher.hashUid(uid))
    }
}
