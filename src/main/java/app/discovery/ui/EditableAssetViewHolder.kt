/*
 * Shows one slot of an editable asset list that either holds a sell order or is empty. The click
 * handlers set in init read the mutable order field, so they act on whatever bindOrder stored
 * last. The edit icon removes the held order by its unique ID, and tapping the asset opens the
 * picker only while the slot is empty. isSwitchable reports the same emptiness to the item-switch
 * contract.
 */
package app.discovery.ui

import androidx.recyclerview.widget.RecyclerView
import app.assetview.bindSellOrder
import app.assetview.bindSellOrderDetails
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.TagColorMode
import com.netease.buff.widget.view.EditableAssetView
import app.market.itemswitch.ItemSwitchContract
import res.PlaceholderRes
import res.StringRes
import selling.LocalSellingType
import util.dpToPx
import extensions.getDrawableCompat
import extensions.loadImage
import extensions.setClickListener
import util.setMargins

class EditableAssetViewHolder(val view: com.netease.buff.widget.view.EditableAssetView, val onRemoved: (String) -> Unit,
                                       val onLaunchPicker: () -> Unit): RecyclerView.ViewHolder(view), ItemSwitchContract {

    init {
        val padding = view.resources.dpToPx(10)
        view.clipChildren = false
        view.clipToPadding = false
        view.editView.setImageResource(PlaceholderRes.editIcon)
        // Negative top and end margins push the edit icon past the view's edges; clipping is
        // turned off above so the icon stays visible.
        view.editView.setMargins(null, -padding, -padding, null)
        view.editView.setClickListener {
            order?.let { onRemoved(it.uniqueId) }
        }
        view.assetView?.setClickListener {
            if (order == null) {
                onLaunchPicker()
            }
        }
    }

    var order: SellOrder? = null

    fun bindOrder(order: SellOrder?) {
        this.order = order

        // Padding is set again on every bind, with 5 dp on the sides and 10 dp on the top and
        // bottom.
        val sideMargin = view.resources.dpToPx(5)
        val verticalMargin = view.resources.dpToPx(10)
        view.setPadding(sideMargin, verticalMargin, sideMargin, verticalMargin)

        if (order == null) {
            view.isEditable = false
            // Empty slot: clear the asset and show the picker placeholder
            view.assetView?.let {
                it.moreText = ""
                it.nameText = it.context.getString(StringRes.emptySlotName)
                it.priceText = ""
                it.loadAsset(assetInfo = null, keyChainsIsCharm = false)
                it.headLine(TagColorMode.fromGame(PersistentConfig.currentGame), null)
                it.setCornerTag(null)
                it.iconView.loadImage(it.getDrawableCompat(PlaceholderRes.emptySlotIcon))
            }
        } else {
            view.isEditable = true
            view.assetView?.let {
                when (order.sellingType) {
                    LocalSellingType.AUCTION -> {
                        it.bindSellOrder(order)
                    }
                    // A null selling type is shown like a plain sale; any other type leaves the
                    // asset view as it was last bound.
                    LocalSellingType.SELL, null -> {
                        it.bindSellOrderDetails(order)
                    }
                    else -> {}
                }
            }
        }
    }

    override fun isSwitchable() = order != null
}
