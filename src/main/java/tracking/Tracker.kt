package tracking

import app.analytics.FirebaseEventLogger

/**
 * Logs the pages the user opens, and for whom, to the analytics backend.
 */
object Tracker {

    /** Names the user that later events belong to; null when logged out. */
    fun setUserId(userId: String?) {
        FirebaseEventLogger.setUserId(userId)
    }

    /** The main screen's tab [tabName] (at [index] in the bottom bar) was shown. */
    fun trackPage(tabName: String, index: Int) {
        FirebaseEventLogger.logEvent("page_view", mapOf("page" to tabName, "index" to index.toString()))
    }
}
