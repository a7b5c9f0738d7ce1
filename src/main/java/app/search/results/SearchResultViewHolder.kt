/*
 * Common base for search result rows. Each subclass except EmptyViewHolder binds only its own
 * ListItem type and ignores the rest.
 */
package app.search.results

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.scan.model.ListItem

/**
 * 搜索结果视图Holder
 */
abstract class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal abstract fun bind(searchResultItem: ListItem)
}
