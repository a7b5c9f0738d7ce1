package tracking

import app.analytics.FirebaseEventLogger

/**
 * Logs how the user meets the market's zones (the recommended goods pages) to the analytics
 * backend.
 */
object RecommendTracker {

    /** The zone page [pageName] was shown. */
    fun onPageShown(pageName: String) {
        FirebaseEventLogger.logEvent("zone_page_view", mapOf("page" to pageName))
    }

    /** An item of the zone [zoneId] was tapped. */
    fun onItemClicked(zoneId: String) {
        Tracker.reportZone(zoneId)
    }
}
