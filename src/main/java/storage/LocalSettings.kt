package storage

import app.settings.KeyJoiner
import com.squareup.moshi.Types
import preference.jsonConfigItem

/**
 * Settings kept on this device: the texts searched for in the market search bar.
 */
object LocalSettings : KeyJoiner() {

    private val searchHistoryPref = jsonConfigItem<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java),
        { "search_history" }
    )

    /** The search texts, most recent first; empty when none is stored. */
    var searchHistory: List<String>
        get() = searchHistoryPref.getValue(this, ::searchHistory) ?: emptyList()
        set(value) = searchHistoryPref.setValue(this, ::searchHistory, value)
}
