/*
 * Keeps a bounded list of selected goods previews for a RecyclerView that always shows maxCount
 * slots, and fills slots past the list's end with numbered placeholders. Adds and removes change
 * the list, scroll toward the change and redraw every row.
 */
package app.discovery.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ItemSelectedGoodsBinding
import app.discovery.model.GoodsPreviewItem
import extensions.inflater

class SelectedGoodsAdapter(
  private val list: RecyclerView,
  private val layoutManager: LinearLayoutManager,
  private val maxCount: Int,
  private val onItemClick: (View) -> Unit
) : RecyclerView.Adapter<SelectedGoodsItemHolder>() {
  private val items: MutableList<GoodsPreviewItem> = mutableListOf()

  /**
   * Returns the live backing list, not a copy, so edits made through it trigger no notify call.
   */
  val itemsData: MutableList<GoodsPreviewItem> get() = items

  fun setItems(transferredData: List<GoodsPreviewItem>) {
    items.clear()
    items.addAll(transferredData)
    notifyDataSetChanged()
  }

  fun addItem(item: GoodsPreviewItem, index: Int?) {
    // A full list drops the new item without notice. An index of null or -1 appends it instead:
    // with 3 items it lands at and scrolls to slot 2.
    if (items.size >= maxCount) return
    if (index != null && index != -1) {
      items.add(index, item)
      layoutManager.smoothScrollToPosition(list, null, index)
    } else {
      items.add(item)
      layoutManager.smoothScrollToPosition(list, null, items.size-1)
    }
    notifyDataSetChanged()
  }

  fun removeItemById(id: String) {
    items.removeAll { it.id == id }
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: SelectedGoodsItemHolder, position: Int) {
    holder.bind(position, if (position < items.size) items[position] else null)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedGoodsItemHolder {
    val binding = ItemSelectedGoodsBinding.inflate(parent.inflater(), parent, false)
    return SelectedGoodsItemHolder(binding, onItemClick)
  }

  /**
   * The slot count stays fixed at maxCount, and onBindViewHolder passes null past the list. For
   * example, 2 items with maxCount 5 leave slots 2 to 4 empty.
   */
  override fun getItemCount(): Int = maxCount
}
