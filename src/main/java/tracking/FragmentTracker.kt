package tracking

import androidx.fragment.app.Fragment

/**
 * Logs a page view of a fragment's page, named after its activity.
 */
object FragmentTracker {

    /** Logs that [fragment]'s page was viewed; a fragment without an activity is skipped. */
    fun track(fragment: Fragment) {
        val activity = fragment.activity ?: return
        PageViewTracker(activity).log()
    }
}
