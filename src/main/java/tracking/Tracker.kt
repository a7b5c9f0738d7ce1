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

    /** The home page item named [name] was tapped. */
    fun track(name: String) {
        FirebaseEventLogger.logEvent("home_item_click", mapOf("name" to name))
    }

    /** "More" of the home page section [id] was tapped. */
    fun onMoreClicked(id: String) {
        FirebaseEventLogger.logEvent("home_more_click", mapOf("id" to id))
    }

    /** A goods card of the market zone [zoneId] was tapped. */
    fun reportZone(zoneId: String) {
        FirebaseEventLogger.logEvent("zone_goods_click", mapOf("zone" to zoneId))
    }

    /** A goods card of the home page section [id] was tapped. */
    fun onGoodsClicked(id: String) {
        FirebaseEventLogger.logEvent("home_goods_click", mapOf("id" to id))
    }
}
