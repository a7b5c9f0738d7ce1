/*
 * Lists the chosen sell orders as editable asset cards on the selling selector screen. Each card
 * can remove its order. Depending on the activity's mode, it can instead reopen the selling detail
 * picker or return the list to the caller. A move reaches the base adapter only when both orders
 * share a goodsId.
 */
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
    private val detailActivity: SelectorSellingDetailActivity,
    updateToolbar: (String) -> Unit
) : SellOrderAdapter<SellOrder, EditableAssetViewHolder>(detailActivity, detailActivity.maxCount, updateToolbar) {

    private val assetViewFactory = ViewPool.create(activity)

    override fun onBindViewHolder(holder: EditableAssetViewHolder, position: Int) {
        // Positions at or beyond items.size bind null instead of throwing.
        holder.bindOrder(if (position < items.size) items[position] else null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditableAssetViewHolder {
        val view = EditableAssetView(parent.context)
        // Each new card gets an AssetView from a pool created for this activity.
        view.setAssetView(assetViewFactory.acquire() as AssetView)
        return EditableAssetViewHolder(view, onRemoved = {
            removeItem(it)
        }, onLaunchPicker = {
            if (detailActivity.isSelectionMode) {
                // In selection mode the picker is reopened with the current snapshot as its
                // starting selection and the same max count.
                SellingDetailNavigator.open(
                    detailActivity,
                    reloadSelectedList = false,
                    maxCount = detailActivity.maxCount,
                    initialSelectedList = itemsSnapshot,
                    1
                )
            } else {
                // Otherwise each order is form-encoded, the list is wrapped in a ListContainer and
                // encoded again, and the result is returned under the key "selling selector items"
                // before the activity finishes.
                detailActivity.setResult(Activity.RESULT_OK, Intent().also {
                    it.putExtra("selling selector items", ListContainer(itemsSnapshot.map { order -> FormEncoder.encode(order) }).let { form -> FormEncoder.encode(form) })
                })
                detailActivity.finish()
            }
        })
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val fromItem = items.getOrNull(fromPosition)
        val toItem = items.getOrNull(toPosition)

        // If either position is out of range, this check is skipped and the base adapter handles
        // the move.
        if (fromItem != null && toItem != null) {
            if (fromItem.goodsId != toItem.goodsId) {
                // Orders with a different goodsId may not swap places.
                return
            }
        }

        super.onItemMove(fromPosition, toPosition)
    }
}
