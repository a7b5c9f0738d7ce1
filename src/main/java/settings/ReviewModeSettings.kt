package settings

import app.settings.KeyJoiner
import preference.BooleanPreference
import android.content.Context
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import request.UserShowTagRequest
import extensions.launchOnUI

/**
 * The review mode of the user-show lists: a reviewer turns it on from the list's toolbar, and the
 * lists then offer the review actions (recommend, unrecommend, reject, delete) on each show.
 */
object ReviewModeSettings : KeyJoiner() {

    @set:JvmName("setEnabledValue") private var enabled by BooleanPreference("review_mode___enabled")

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

    /** The tag last picked for each show reviewed since the app started, by show id. */
    private val tagSelections = mutableMapOf<String, String>()

    /**
     * Files [item] under the tag [tagId] on the server; [onSuccess] runs once it is saved, [onFailure]
     * gets the server's message otherwise. The request runs in [activity]'s scope.
     */
    fun updateUserShowTag(context: Context, activity: BuffActivity, item: DisplayUserShowItem, tagId: String, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        activity.launchOnUI {
            val result = UserShowTagRequest(item.userShow.id, tagId).execute()
            if (result is MessageResult<*>) onFailure(result.message) else onSuccess()
        }
    }

    /** Records that the show [userShowId] was filed under [tagId]. */
    fun recordTagSelection(userShowId: String, tagId: String) {
        tagSelections[userShowId] = tagId
        notifyListeners { it.onTagChanged(userShowId, tagId) }
    }

    /** What a user-show list does when a show of it was reviewed anywhere in the app. */
    interface Listener {
        fun onPassed(userShowId: String) {}
        fun onRecommended(userShowId: String) {}
        fun onUnRecommended(userShowId: String) {}
        fun onDeleted(userShowId: String) {}
        fun onRemoved(userShowId: String) {}
        fun onTagChanged(userShowId: String, tagId: String) {}
    }

    private val listeners = mutableSetOf<Listener>()

    fun register(listener: Listener) {
        listeners.add(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    /** Tells every registered list that [event] happened. */
    fun notifyListeners(event: (Listener) -> Unit) {
        listeners.toList().forEach(event)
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
