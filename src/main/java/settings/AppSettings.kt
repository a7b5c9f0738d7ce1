package settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells screens that one of the user's settings changed, so views that depend on settings (the
 * selection bar of the inventory pages) are rebuilt.
 */
class AppSettings private constructor() {

    private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits once each time a setting changes. */
    fun settingChanges(): Flow<Unit> = changes.asSharedFlow()

    /** The same as [settingChanges]. */
    fun changes(): Flow<Unit> = settingChanges()

    /** Reports a changed setting to the collectors of [settingChanges]. */
    fun notifyChanged() {
        changes.tryEmit(Unit)
    }

    companion object {
        private val instance = AppSettings()

        fun get(): AppSettings = instance
    }
}
