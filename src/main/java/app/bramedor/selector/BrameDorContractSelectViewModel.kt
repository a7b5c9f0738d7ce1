/*
 * Holds the selector's filter as a search text paired with an optional map of filter keys, and
 * relays the goods-selecting flag to collectors. updateFilter rebuilds the map from the current
 * state, so the search text and any other keys survive while two keys are set or cleared.
 */
package app.bramedor.selector

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import coroutine.launchCoroutine

class BrameDorContractSelectViewModel : ViewModel() {

    /**
     * Null until the first update; first is the search text, second a filter map that may itself
     * be null.
     */
    val filterState = MutableStateFlow<Pair<String, Map<String, String>?>?>(null)

    /**
     * With no replay, a flag emitted while nothing collects is not kept.
     */
    val selectingStatus = MutableSharedFlow<Boolean>()

    fun setFilterState(new: Pair<String, Map<String, String>?>) {
        filterState.value = new
    }

    fun updateContractSelectingGoodsStatus(selecting: Boolean) {
        viewModelScope.launchCoroutine {
            selectingStatus.emit(selecting)
        }
    }

    fun updateFilter(rarity: String?, quality: String?) {
        val oldFilter = filterState.value

        val search = if (oldFilter == null) {
            ""
        } else {
            oldFilter.first
        }
        // Copies into a new map so the map held by the current state is never changed in place.
        val filters: MutableMap<String, String> = if (oldFilter == null) {
            mutableMapOf()
        } else {
            oldFilter.second?.toMutableMap() ?: mutableMapOf()
        }

        // A null argument clears the key. Example: old ("x", {rarity=a}) with updateFilter(null,
        // "b") gives ("x", {quality=b}).
        if (rarity == null) {
            filters.remove("rarity")
        } else {
            filters["rarity"] = rarity
        }
        if (quality == null) {
            filters.remove("quality")
        } else {
            filters["quality"] = quality
        }

        filterState.value = search to filters
    }
}
