package tracking

import app.analytics.FirebaseEventLogger

/** The pages whose views are logged, by the name the analytics backend knows them under. */
enum class TrackedPage(val value: String) {
    MARKET_POPULAR("market_popular")
}

/** The page [page] was shown; [send] logs it. */
class PageViewEvent(private val page: TrackedPage) {

    fun send() {
        FirebaseEventLogger.logEvent("page_view", mapOf("page" to page.value))
    }
}
