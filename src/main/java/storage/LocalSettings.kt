package storage

import app.settings.KeyJoiner
import com.squareup.moshi.Types
import preference.jsonConfigItem

/**
 * Settings kept on this device: the texts searched for in the market search bar and the wallet
 * notices dismissed.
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

    private val walletNotifyTextsPref = jsonConfigItem<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java),
        { "wallet_notify_texts" }
    )

    /** The ids of the wallet notices the user chose not to see again; empty when none. */
    var walletNotifyTexts: List<String>
        get() = walletNotifyTextsPref.getValue(this, ::walletNotifyTexts) ?: emptyList()
        set(value) = walletNotifyTextsPref.setValue(this, ::walletNotifyTexts, value)
}
