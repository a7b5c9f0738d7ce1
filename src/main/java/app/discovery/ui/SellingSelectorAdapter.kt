package app.discovery.ui

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import app.listing.router.SellingDetailNavigator
import app.ui2.ViewPool
import com.netease.buff.core.model.ListContainer
import com.netease.buff.discovery.publish.tool.ui.selector.SelectorSellingDetailActivity
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.widget.view.EditableAssetView
import ui.dialog.FormEncoder

class SellingSelectorAdapter(
    val activity: SelectorSellingDetailActivity,
    updateToolbar: (String) -> Unit
) : SellOrderAdapter<SellOrder, EditableAssetViewHolder>(activity, activity.maxCount, updateToolbar) {

    private val assetViewFactory = ViewPool.create(activity)

    override fun onBindViewHolder(holder: EditableAssetViewHolder, position: Int) {
        // Positions at or past the item count bind null.
        holder.bindOrder(if (position < getItems().size) getItems()[position] else null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditableAssetViewHolder {
        val view = EditableAssetView(parent.context)
        // The pool is assumed to return AssetView instances. Each holder takes one view from it.
        view.setAssetView(assetViewFactory.acquire() as AssetView)
        return EditableAssetViewHolder(view, onRemoveAction = {
            removeItem(it)
        }, onClickAddButtonAction = {
            if (activity.isSelectionMode) {
                // In selection mode, the detail screen opens with a snapshot of the current items
                // and the same maxCount.
                SellingDetailNavigator.open(
                    activity,
                    reloadSelectedList = false,
                    maxCount = activity.maxCount,
                    initialSelectedList = getItemsSnapshot(),
                    1
                )
            } else {
                activity.setResult(Activity.RESULT_OK, Intent().also {
                    // Each order is form-encoded and wrapped in a ListContainer, and then the
                    // container is encoded again. Readers of this extra must decode twice.
                    it.putExtra("selling selector items", ListContainer(getItemsSnapshot().map { order -> FormEncoder.encode(order) }).let { form -> FormEncoder.encode(form) })
                })
                activity.finish()
            }
        })
    }

    /**
     * Items are compared only when both positions hold an item. If either position is out of
     * range, the move goes to super unchanged.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val fromItem = getItems().getOrNull(fromPosition)
        val toItem = getItems().getOrNull(toPosition)

        if (fromItem != null && toItem != null) {
            if (fromItem.goodsId != toItem.goodsId) {
                // Orders with a different goodsId may not swap places.
                return
            }
        }

        super.onItemMove(fromPosition, toPosition)
    }
}
