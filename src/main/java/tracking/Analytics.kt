package tracking

import android.app.Activity
import app.analytics.FirebaseEventLogger

/**
 * Logs the app's business events (a bargain made, a withdrawal done, a history page opened...) and
 * the pages shown to the analytics backend.
 */
object Analytics {

    /** The events the app logs; [key] is the event name sent. */
    enum class Event(val key: String) {
        MARKET_GOODS_SELLING("market_goods_selling"),
        BARGAIN_SUCCESS("bargain_success"),
        WITHDRAW_SUCCESS("withdraw_success"),
        AUCTION_BID("auction_bid"),
        RENT_IN_HISTORY("rent_in_history"),
        RENT_OUT_HISTORY("rent_out_history"),
        REDUCE_NOTIFICATION_APP_LAUNCH_DIALOG_CLICK("reduce_notification_app_launch_dialog_click"),
        REDUCE_NOTIFICATION_PUSH_CLICK("reduce_notification_push_click")
    }

    /** This logger; some callers reach it so. */
    val tracker: Analytics
        get() = this

    /** Logs [event]. */
    fun track(event: Event) {
        FirebaseEventLogger.logEvent(event.key, null)
    }

    /** Logs that the page or tab named [page] was shown. */
    fun onPageShown(page: String) {
        FirebaseEventLogger.logEvent(EVENT_PAGE_SHOWN, mapOf("page" to page))
    }

    /** Logs the numbered event [eventId] of the page [activity] (null when none is known). */
    fun report(activity: Activity?, eventId: String) {
        val params = mutableMapOf("id" to eventId)
        activity?.let { params["page"] = it.javaClass.simpleName }
        FirebaseEventLogger.logEvent(EVENT_NUMBERED, params)
    }

    /** Forgets the user: later events belong to nobody until a user is named again. */
    fun reset() {
        FirebaseEventLogger.setUserId(null)
    }

    private const val EVENT_PAGE_SHOWN = "page_shown"

    private const val EVENT_NUMBERED = "event"
}
