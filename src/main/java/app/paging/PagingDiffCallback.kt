/*
 * Lets DiffUtil compare two paged-list snapshots whose positions hold an optional header at 0,
 * then the items, then, in multi-page mode with items, a pager row. Header and pager rows match
 * only themselves; items match by genId, and their contents count as the same when contentChanged
 * is false and their extras share an id.
 */
package app.paging

import androidx.recyclerview.widget.DiffUtil
import com.netease.buff.widget.adapter.paging.Extras

/**
 * DiffCallback using item ids and extras.
 */
class PagingDiffCallback<ITEM>(val oldItems: List<ITEM>,
                               val newItems: List<ITEM>,
                               val oldExtras: List<Extras>,
                               val newExtras: List<Extras>,
                               val hasHeader: Boolean,
                               val multiPage: Boolean,
                               val genId: (ITEM) -> String,
                               val contentChanged: (ITEM, ITEM) -> Boolean) : DiffUtil.Callback() {

    /**
     * Shift from adapter position to item index: with a header, position 3 is item 2.
     */
    val headerOffset = if (hasHeader) 1 else 0

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // header
        if (hasHeader) {
            if (oldItemPosition == 0 && newItemPosition == 0) {
                return true
            } else if (oldItemPosition == 0 || newItemPosition == 0) {
                return false
            }
        }
        // pager
        val isOldPager = oldItems.isNotEmpty() && multiPage && oldItemPosition == headerOffset + oldItems.size
        val isNewPager = newItems.isNotEmpty() && multiPage && newItemPosition == headerOffset + newItems.size
        if (isOldPager && isNewPager) {
            return true
        } else if (isOldPager || isNewPager) {
            return false
        }
        return genId(oldItems[oldItemPosition - headerOffset]) == genId(newItems[newItemPosition - headerOffset])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // header and pager
        if (hasHeader && oldItemPosition == 0) {
            return true
        }
        // DiffUtil only calls this for pairs that areItemsTheSame matched, so checking the old
        // side suffices.
        if (multiPage && oldItemPosition == headerOffset + oldItems.size) {
            return true
        }
        // content
        if (contentChanged(oldItems[oldItemPosition - headerOffset],
                        newItems[newItemPosition - headerOffset])) {
            return false
        }
        // extra
        val oldId = oldExtras[oldItemPosition - headerOffset].id
        val newId = newExtras[newItemPosition - headerOffset].id
        return oldId == newId
    }

    override fun getOldListSize(): Int {
        // A header, 5 items and multiPage give 7; an empty list gets no pager row.
        return oldItems.size + headerOffset + if (oldItems.isEmpty() || !multiPage) 0 else 1
    }

    override fun getNewListSize(): Int {
        return newItems.size + headerOffset + if (newItems.isEmpty() || !multiPage) 0 else 1
    }
}
