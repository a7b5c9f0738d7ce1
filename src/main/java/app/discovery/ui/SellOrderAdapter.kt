/*
 * Base adapter for a reorderable list of up to maxCount items, plus one trailing add slot while
 * there is room. Replacing and removing items keep the toolbar's selected-count text in step, and
 * drag moves reorder items in place.
 */
package app.discovery.ui

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import app.market.itemswitch.ItemMoveListener
import app.paging.UniqueIdProvider
import com.netease.buff.core.BuffActivity
import java.util.Collections

abstract class SellOrderAdapter<ITEM : UniqueIdProvider, VH : RecyclerView.ViewHolder> (
  protected val activity: BuffActivity,
  protected val maxCount: Int,
  private val updateToolbar: (String) -> Unit
) : RecyclerView.Adapter<VH>(), ItemMoveListener {

  val items = mutableListOf<ITEM>()
  /**
   * A copy of the list, so later moves or removals leave it unchanged.
   */
  val itemsSnapshot get() = items.toList()

  fun replaceItems(items: List<ITEM>) {
    this.items.clear()
    this.items.addAll(items)
    updateToolbar(activity.getString(R.string.selected_count, this.items.size.toString(), maxCount.toString()))
    notifyDataSetChanged()
  }

  /**
   * An unknown id leaves the list and the toolbar untouched.
   */
  fun removeItem(id: String) {
    val index = items.indexOfFirst { it.uniqueId == id }
      .takeIf { it >= 0 && it < items.size } ?: return
    items.removeAt(index)
    updateToolbar(activity.getString(R.string.selected_count, items.size.toString(), maxCount.toString()))
    notifyItemRemoved(index)
    // At maxCount no add slot was shown; it comes back at the end.
    if (items.size == maxCount - 1) notifyItemInserted(items.size)
  }

  /**
   * Swaps one step at a time so each item between the two positions shifts by one place. For
   * example, moving 0 to 2 turns A,B,C into B,C,A.
   */
  override fun onItemMove(fromPosition: Int, toPosition: Int) {
    if (fromPosition < toPosition) {
      for (i in fromPosition until toPosition) {
        Collections.swap(items, i, i + 1)
      }
    } else {
      for (i in fromPosition downTo toPosition + 1) {
        Collections.swap(items, i, i - 1)
      }
    }

    notifyItemMoved(fromPosition, toPosition)
  }

  /**
   * With maxCount 9 and 4 items there are 5 rows, the last being the add slot. With 9 items the
   * add slot is gone.
   */
  override fun getItemCount(): Int {
    return if (items.size < maxCount) {
      items.size + 1
    } else {
      items.size
    }
  }
}
