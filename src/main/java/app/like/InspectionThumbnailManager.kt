/*
 * Holds the inspection thumbnail url and notifies the app when it changes. Reading url goes
 * through urlPreference, which falls back to a fixed url when the view config has none. Setting
 * url saves the value and invalidates urlPreference. It then sends a local broadcast, which
 * ChangedReceiver subclasses turn into onChanged, and emits the value on changes. Separately, a
 * list fragment can refresh its adapter whenever the thumbnail switch changes.
 */
package app.like

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.userinfo.config.UserConfig.ViewConfigs
import appcontext.AppContextHolder
import com.netease.buff.core.activity.list.ListFragment
import ui.dialog.DependentLazy
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.drop

object InspectionThumbnailManager {

    val urlPreference = DependentLazy({
        ViewConfigs.getInspectionThumbnailUrl() ?: "https://files.example/file/inspection-thumbnail"
    })

    private val CLASS_NAME = InspectionThumbnailManager::class.java.canonicalName

    private val CHANGED_ACTION = "$CLASS_NAME.CHANGED"

    /**
     * One extra buffer slot lets the setter's tryEmit return without suspending. If a slow
     * collector has not yet taken the buffered value, the new one is not delivered.
     */
    private val changesFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /** Each background url as it is picked, for collectors (receivers get the broadcast). */
    val changes: SharedFlow<String> = changesFlow

    var url: String
        get() = urlPreference.get()
        set(value) {
            ViewConfigs.setInspectionThumbnailUrl(value)
            urlPreference.invalidate()
            sendChangedBroadcast()
            changesFlow.tryEmit(value)
        }

    private fun sendChangedBroadcast() {
        LocalBroadcastManager.getInstance(AppContextHolder.get()).sendBroadcast(Intent(CHANGED_ACTION))
    }

    fun registerReceiver(receiver: ChangedReceiver) {
        LocalBroadcastManager.getInstance(AppContextHolder.get()).registerReceiver(receiver, IntentFilter(CHANGED_ACTION))
    }

    fun unregisterReceiver(receiver: ChangedReceiver) {
        LocalBroadcastManager.getInstance(AppContextHolder.get()).unregisterReceiver(receiver)
    }

    abstract class ChangedReceiver: BroadcastReceiver() {

        abstract fun onChanged()

        override fun onReceive(context: Context?, intent: Intent?) {
            when {
                // A null context or intent, or any other action, is ignored.
                context == null || intent == null -> {}
                intent.action == CHANGED_ACTION -> onChanged()
            }
        }
    }

    fun updateOnSwitchChanges(fragment: ListFragment) = fragment.updateOnInspectionThumbnailSwitchChanges()

    fun ListFragment.updateOnInspectionThumbnailSwitchChanges() {
        launchOnUI {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // drop(1) skips the first value the switch flow yields, so the adapter is only
                // refreshed for later changes.
                ViewConfigs.inspectionThumbnailSwitch().drop(1).collect {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
