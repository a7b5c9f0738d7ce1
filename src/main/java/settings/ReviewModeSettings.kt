package settings

import app.settings.KeyJoiner
import preference.BooleanPreference

/**
 * The review mode of the user-show lists: a reviewer turns it on from the list's toolbar, and the
 * lists then offer the review actions (recommend, unrecommend, reject, delete) on each show.
 */
object ReviewModeSettings : KeyJoiner() {

    private var enabled by BooleanPreference("review_mode___enabled")

    /** The shows reviewed (their details opened) since the app started. */
    private val reviewedIds = mutableSetOf<String>()

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Records that the show [userShowId] was reviewed. */
    fun markReviewed(userShowId: String) {
        reviewedIds.add(userShowId)
    }

    /** What a list does once a review action on one of its shows succeeded. */
    interface Callback {
        fun onUnrecommended(userShowId: String)
        fun onDeleted(userShowId: String)
        fun onTagChanged(userShowId: String, tagId: String?) {}
        fun onRejected(userShowId: String)
        fun onRecommended(userShowId: String)
    }
}
