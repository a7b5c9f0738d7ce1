package report

import androidx.core.os.bundleOf
import appcontext.AppContextHolder
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The user switched games: the app id went from [oldAppId] to [newAppId]. Sent to analytics.
 */
class AppIdChangedEvent(private val oldAppId: String, private val newAppId: String) {

    fun send() {
        FirebaseAnalytics.getInstance(AppContextHolder.get())
            .logEvent("app_id_changed", bundleOf("old_app_id" to oldAppId, "new_app_id" to newAppId))
    }
}
