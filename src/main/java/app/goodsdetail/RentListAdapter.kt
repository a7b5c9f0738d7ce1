/*
 * Adapts an in-memory list of GoodsDetailItem rows to a RecyclerView, inflating each row from
 * ItemRentBinding into a GoodsDetailViewHolder. Each holder also gets the activity binding, the
 * contract, an optional result launcher and a callback that finds the current first visible
 * holder. The row lifecycle drives cleanup: detaching a row resets its content and recycling it
 * releases its views. The list is either replaced whole by setItems or shrunk one entry at a time
 * by removeItem, which matches on uniqueId.
 */
package app.goodsdetail

import android.content.Intent
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.goodsDetail.view.LoadNextPageLayoutManager
import com.netease.buff.market.model.GoodsDetailItem
import contract.ViewHolderContract
import com.netease.buff.databinding.ItemRentBinding
import com.netease.buff.databinding.RentActivityBinding
import util.layoutInflater

class RentListAdapter(val activityBinding: RentActivityBinding,
                      val layoutManager: LoadNextPageLayoutManager,
                      val viewHolderContract: ViewHolderContract,
                      val marketRentActivityResultLauncher: ActivityResultLauncher<Intent>?) : RecyclerView.Adapter<GoodsDetailViewHolder>() {

    private val items = mutableListOf<GoodsDetailItem>()

    private fun getItemKey(item: GoodsDetailItem): String = item.uniqueId

    /**
     * Returns the live backing list behind a read-only type, so callers see later setItems and
     * removeItem changes.
     */
    fun getItems(): List<GoodsDetailItem> = items

    fun getItem(pos: Int): GoodsDetailItem = items[pos]

    override fun onBindViewHolder(holder: GoodsDetailViewHolder, position: Int) {
        val item = items[position]
        holder.bindItem(position, item)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsDetailViewHolder {
        val itemBinding = ItemRentBinding.inflate(parent.layoutInflater(), parent, false)
        // The function reference is evaluated each time a holder calls it, so it reflects the
        // scroll position at that moment rather than at creation.
        return GoodsDetailViewHolder(itemBinding, activityBinding,
                viewHolderContract, ::findFirstVisibleHolder, marketRentActivityResultLauncher)
    }

    override fun onViewAttachedToWindow(holder: GoodsDetailViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewRecycled(holder: GoodsDetailViewHolder) {
        holder.releaseViews()
        super.onViewRecycled(holder)
    }

    override fun onViewDetachedFromWindow(holder: GoodsDetailViewHolder) {
        holder.resetContent()
        super.onViewDetachedFromWindow(holder)
    }


    // Holder of the first visible row, if it is one of this adapter's holders
    private fun findFirstVisibleHolder(): GoodsDetailViewHolder? {
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        return activityBinding.recyclerView.findViewHolderForAdapterPosition(firstVisibleItem) as? GoodsDetailViewHolder
    }

    fun removeItem(key: String) {
        // Only the first item with a matching uniqueId is removed, and an unknown key changes
        // nothing; notifyItemRemoved then updates just that row.
        val index = items.indexOfFirst { getItemKey(it) == key }
        if (index == -1) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    fun setItems(newItems: List<GoodsDetailItem>) {
        items.clear()
        // The items are copied into the adapter's own list, so later changes to newItems do not
        // reach the adapter.
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size
}
