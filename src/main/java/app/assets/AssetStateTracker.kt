package app.assets

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the ids of the assets whose state changed through a trade action of this app session
 * (for example an asset put on auction), so they are known to be out of date.
 */
object AssetStateTracker {

    private val changedIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Marks the asset [id] as changed. */
    fun markChanged(id: String) {
        changedIds.add(id)
    }
}
