package tracking

import app.analytics.FirebaseEventLogger

/**
 * Logs what the user reaches, sees and does in the content feeds (articles, snippets, columns),
 * banners, recommendations and the auction zone to the analytics backend.
 */
object EntryTracker {

    /** Display events of the auction zone tabs; [key] is the event name sent. */
    enum class Event(val key: String) {
        AUCTION_ZONE_SOON_TO_CLOSE_DISPLAY("auction_zone_soon_to_close_display"),
        AUCTION_ZONE_HOTTEST_DISPLAY("auction_zone_hottest_display"),
        AUCTION_ZONE_NEWLY_START_DISPLAY("auction_zone_newly_start_display"),
        AUCTION_ZONE_FOLLOW_DISPLAY("auction_zone_follow_display")
    }

    /** The user entered content [id] of [type] on page [page]. */
    fun trackEntry(page: String, id: String, type: String) {
        log("entry", "page" to page, "id" to id, "type" to type)
    }

    /** The user viewed content [id] of [type] on [page]; [action] names the view. */
    fun trackView(page: String, id: String, type: String, action: String) {
        log("view", "page" to page, "id" to id, "type" to type, "action" to action)
    }

    /** Content [id] of [type] stayed open on [page] for [duration] (seconds, as text). */
    fun trackDuration(page: String, duration: String, id: String, type: String) {
        log("duration", "page" to page, "duration" to duration, "id" to id, "type" to type)
    }

    /** A feed row of content [newsID] was on screen on [pageName] for [duration] (seconds, as text). */
    fun trackExpose(pageName: String, duration: String, newsID: String, newsType: String) {
        log("expose", "page" to pageName, "duration" to duration, "id" to newsID, "type" to newsType)
    }

    /** A feed row of content [newsID] was tapped on [pageName]; [actionType] names the tapped part. */
    fun trackClick(pageName: String, newsID: String, newsType: String, actionType: String) {
        log("click", "page" to pageName, "id" to newsID, "type" to newsType, "action" to actionType)
    }

    /** The user did [actionType] on content [newsID] in [pageName] (like, share, comment, ...). */
    fun trackUserAction(pageName: String, newsID: String, newsType: String, actionType: String) {
        log("user_action", "page" to pageName, "id" to newsID, "type" to newsType, "action" to actionType)
    }

    /** A banner leading to [target] was tapped by user [userId] (null when logged out). */
    fun trackClick(target: String, userId: String?) {
        log("banner_click", "target" to target, "user" to userId)
    }

    /** Recommended goods [goodsId] of [game] were tapped on [page] in [scene], recommended for [fromGoodsId]. */
    fun trackRecommendClick(page: String, scene: Enum<*>, game: String, goodsId: String, fromGoodsId: String?) {
        log("recommend_click", "page" to page, "scene" to scene.name, "game" to game, "id" to goodsId, "from" to fromGoodsId)
    }

    /** The user reached a tracked entry (for the current [game], when given). */
    fun track(game: String? = null) {
        log("entry_reached", "game" to game)
    }

    private fun log(event: String, vararg params: Pair<String, String?>) {
        FirebaseEventLogger.logEvent(event, params.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
    }
}
