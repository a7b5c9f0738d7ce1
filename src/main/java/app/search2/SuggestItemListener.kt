/*
 * Callback interface whose single method receives the selected SuggestItem.
 */
package app.search2

import com.netease.buff.text_search.model.SuggestItem

interface SuggestItemListener {
    fun onSuggestItemSelected(suggestItem: SuggestItem)
}
