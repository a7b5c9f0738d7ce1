package app.search

import storage.LocalSettings

/**
 * A text the user searched the market for.
 */
class SearchKeywordRecord(private val text: String) {

    /**
     * Puts the text first in the search history: most recent first, without duplicates or blanks,
     * at most [MAX_SIZE] entries. A blank text (a cleared search) is not kept.
     */
    fun save() {
        if (text.isBlank()) return
        val list = mutableListOf(text)
        LocalSettings.searchHistory.forEach { item ->
            if (item != text && item.isNotBlank() && list.size < MAX_SIZE) {
                list.add(item)
            }
        }
        LocalSettings.searchHistory = list
    }

    companion object {
        private const val MAX_SIZE = 10
    }
}
