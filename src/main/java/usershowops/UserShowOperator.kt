package usershowops

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.ps.sly.candy.view.ProgressButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import requests.DeleteUserShowRequest
import settings.ReviewModeSettings
import ui.dialog.FormEncoder

/**
 * The actions on one user show from its detail page: the menu of them, and deleting, withdrawing,
 * making private or public and asking for review. The screens showing the show hear of a deletion
 * through [Listener].
 */
object UserShowOperator {

    /** What a screen does when a user show was deleted. */
    interface Listener {
        fun onUserShowDeleted(userShowId: String)
    }

    private val listeners = mutableSetOf<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Shows the actions on [item]: its author may delete it, withdraw it or make it private or
     * public; others may ask for it to be reviewed. Each action gets the show's id and the button
     * that started it, which shows its progress.
     */
    fun showMenu(
        activity: Activity,
        item: DisplayUserShowItem,
        onDelete: (String, ProgressButton) -> Unit,
        onWithdraw: (String, ProgressButton) -> Unit,
        onRequest: (String, ProgressButton) -> Unit,
        onSetPrivate: (String, ProgressButton) -> Unit,
        onSetPublic: (String, ProgressButton) -> Unit
    ) {
        val actions = if (item.userShow.userId == PersistentConfig.user?.id) {
            listOf(
                R.string.delete to onDelete,
                R.string.withdraw to onWithdraw,
                R.string.userShow_menu_setPrivate to onSetPrivate,
                R.string.userShow_menu_setPublic to onSetPublic
            )
        } else {
            listOf(R.string.userShow_menu_request to onRequest)
        }
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val dialog = AlertDialog.Builder(activity, R.style.BuffDialog)
            .setView(column)
            .setNegativeButton(R.string.cancel, null)
            .create()
        actions.forEach { (titleRes, action) ->
            val button = ProgressButton(activity)
            button.setButtonText(activity.getString(titleRes))
            button.setOnClickListener { action(item.userShow.id, button) }
            column.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        dialog.show()
    }

    /**
     * Deletes the show [userShowId]; once it is gone, the listeners (and the user-show lists, through
     * [ReviewModeSettings]) hear of it and [onDone] runs.
     */
    fun delete(activity: Activity, scope: CoroutineScope, userShowId: String, view: ProgressButton, onDone: () -> Unit) {
        perform(activity, scope, view, { DeleteUserShowRequest(userShowId, PersistentConfig.getCurrentAppId()).execute() }) {
            listeners.toList().forEach { it.onUserShowDeleted(userShowId) }
            ReviewModeSettings.notifyListeners { it.onDeleted(userShowId) }
            onDone()
        }
    }

    /** Withdraws the show [userShowId] from the public lists; [onDone] runs once it is. */
    fun withdraw(activity: Activity, scope: CoroutineScope, userShowId: String, view: ProgressButton, onDone: () -> Unit) =
        perform(activity, scope, view, { ActionRequest("withdraw", userShowId).execute() }, onDone)

    /** Makes the show [userShowId] visible to its author only; [onDone] runs once it is. */
    fun setPrivate(activity: Activity, scope: CoroutineScope, userShowId: String, view: ProgressButton, onDone: () -> Unit) =
        perform(activity, scope, view, { ActionRequest("set_private", userShowId).execute() }, onDone)

    /** Makes the show [userShowId] visible to everyone again; [onDone] runs once it is. */
    fun setPublic(activity: Activity, scope: CoroutineScope, userShowId: String, view: ProgressButton, onDone: () -> Unit) =
        perform(activity, scope, view, { ActionRequest("set_public", userShowId).execute() }, onDone)

    /** Asks for the show [userShowId] to be reviewed; true once the request is taken. */
    suspend fun request(activity: Activity, userShowId: String, view: ProgressButton): Boolean {
        view.loading()
        val result = withContext(Dispatchers.IO) { ActionRequest("request", userShowId).execute() }
        return finish(activity, view, result)
    }

    private fun perform(
        activity: Activity,
        scope: CoroutineScope,
        view: ProgressButton,
        call: suspend () -> ValidatedResult<BasicJsonResponse>,
        onDone: () -> Unit
    ) {
        view.loading()
        scope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) { call() }
            if (finish(activity, view, result)) {
                onDone()
            }
        }
    }

    /** Shows the outcome on [view] (and the server's message on failure); true when it succeeded. */
    private fun finish(activity: Activity, view: ProgressButton, result: ValidatedResult<BasicJsonResponse>): Boolean {
        return if (result is MessageResult<*>) {
            view.failure()
            android.widget.Toast.makeText(activity, result.message, android.widget.Toast.LENGTH_SHORT).show()
            false
        } else {
            view.success()
            true
        }
    }

    /** The action [action] ("withdraw", "set_private", "set_public" or "request") on the show [userShowId]. */
    private class ActionRequest(action: String, userShowId: String) : ApiRequest<BasicJsonResponse>(
        method = Method.POST,
        url = ApiUrlBuilder.buildUrl("/api/user_show/$action"),
        body = FormEncoder.encodeForm(mapOf("id" to userShowId, "appid" to PersistentConfig.getCurrentAppId())).toByteArray()
    )
}
