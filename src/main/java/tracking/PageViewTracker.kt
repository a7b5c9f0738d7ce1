package tracking

import android.app.Activity
import app.analytics.FirebaseEventLogger

/**
 * Logs that the user viewed a page, or did [action] on it, to the analytics backend. A page
 * without a [title] is named after its activity class.
 */
class PageViewTracker(private val activity: Activity, private val title: String = "", private val action: String? = null) {

    /** The page name sent with the event. */
    val pageName: String
        get() = title.ifBlank { activity.javaClass.simpleName }

    /** Logs the page view (and the action, if any). */
    fun log() {
        val params = mutableMapOf("page" to pageName)
        action?.let { params["action"] = it }
        FirebaseEventLogger.logEvent(if (action == null) EVENT_PAGE_VIEW else EVENT_PAGE_ACTION, params)
    }

    /** The same as [log]. */
    fun track() = log()

    companion object {
        const val EVENT_PAGE_VIEW = "page_view"
        const val EVENT_PAGE_ACTION = "page_action"
    }
}
