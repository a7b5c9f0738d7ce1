/*
 * Binds one entry of the selector's customize-goods list, where a placeholder entry stands for
 * creating new customized goods. The click handlers are set once in init and read currentGoods,
 * which render reassigns on each bind, so they act on whichever item was bound last. Removing an
 * entry pushes the adapter's remaining non-placeholder items into the contract state under the
 * current float mode. A tap adds the goods to the contract, or opens the customize screen when
 * editing; a long press toggles editing.
 */
package app.bramedor.selector

import app.paging.PagingViewHolder
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.model.TradeUpContractFloatMode
import com.netease.buff.tradeUpContract.ui.customize.TradeUpContractSelectorCustomizeActivity
import com.netease.buff.tradeUpContract.ui.selector.TradeUpContractSelectorFragment
import com.netease.buff.widget.view.EditableAssetView
import bramedor.contract.BrameDorContractState
import res.Drawables
import res.Strings
import extensions.getDrawableCompat
import util.getString
import extensions.loadDrawable
import extensions.loadImage
import extensions.setOnClick

class CustomizeGoodsHolder(
    private val containerView: EditableAssetView, private val fragment: TradeUpContractSelectorFragment
) : PagingViewHolder<CustomizeGoods>(containerView) {

    /**
     * Assigned only in render; a click before the first bind would throw because the lateinit
     * property is still unset.
     */
    private lateinit var currentGoods: CustomizeGoods

    var currentPosition: Int = 0

    init {
        containerView.editView.setImageResource(Drawables.removeIcon)
        containerView.editView.setOnClick {
            // Removes by uniqueId first, so the list sent to the state below no longer holds this
            // entry.
            fragment.adapter.removeItem(currentGoods.uniqueId)
            val mode = BrameDorContractState.floatMode

            // The placeholder is filtered out, so the state receives only real goods, stored under
            // the mode read at click time.
            BrameDorContractState.setGoods(mode, fragment.adapter.items().filter { !it.isPlaceholder() })
        }
        // Toggles editing mode. Returning true consumes the long click.
        containerView.assetView?.setOnLongClickListener {
            fragment.setEditing(!fragment.isEditing())
            true
        }
        containerView.assetView?.setOnClick {
            // The placeholder entry opens the customize screen instead of adding goods
            if (currentGoods.isPlaceholder()) {
                // Leaves editing mode before opening the screen for new goods, which is why goods
                // is null here.
                fragment.setEditing(false)
                TradeUpContractSelectorCustomizeActivity.start(fragment, goods = null, requestCode = 1)
            } else {
                if (fragment.isEditing()) {
                    // In editing mode a tap opens this goods for change instead of adding it.
                    TradeUpContractSelectorCustomizeActivity.start(fragment, goods = currentGoods, requestCode = 1)
                } else {
                    BrameDorContractState.addGoods(containerView.context, currentGoods)
                }
            }
        }
    }

    override fun render(dataPosition: Int, item: CustomizeGoods) {
        currentGoods = item
        currentPosition = dataPosition
        val mode = BrameDorContractState.floatMode
        // Only FLOAT and NO_FLOAT draw anything; other modes leave the cell as it was last bound.
        when (mode) {
            TradeUpContractFloatMode.FLOAT -> {
                // The placeholder is never disabled or editable, shows the fixed entry name and
                // icon, and has its asset info cleared.
                if (item.isPlaceholder()) {
                    containerView.setDisable(false)
                    containerView.setEditable(false)
                    containerView.assetView?.apply {
                        setNameText(getString(Strings.customizeEntryName))
                        setMoreText("")
                        setPriceText("")
                        updateFromAssetInfo(null, updateInvalidOverlayMask = false)
                        updateTags(item.tags(), null, extraTags = null)
                        iconView.loadDrawable(containerView.getDrawableCompat(Drawables.customizeIcon))
                    }
                } else {
                    // Greyed out when the contract state already holds this goods by its selection
                    // key.
                    containerView.setDisable(BrameDorContractState.isSelected(item.selectionKey()))
                    // The edit badge follows the fragment's editing flag, so toggling editing
                    // needs a rebind to show.
                    containerView.setEditable(fragment.isEditing())
                    containerView.assetView?.apply {
                        setNameText(item.name())
                        setMoreText("")
                        setPriceText("")
                        // FLOAT mode loads the item's own asset info and icons, while NO_FLOAT
                        // clears asset info instead.
                        loadAssetIcons("730", item.uniqueId, item.assetInfo(), refresh = false)
                        updateTags(item.tags(), item.tagInfo(), secondaryTags = item.secondaryTags(), extraTags = null)
                        iconView.loadImage(item.iconUrl(), "730", crossFade = false)
                    }
                }
            }

            TradeUpContractFloatMode.NO_FLOAT -> {
                if (item.isPlaceholder()) {
                    containerView.setDisable(false)
                    containerView.setEditable(false)
                    containerView.assetView?.apply {
                        setNameText(getString(Strings.customizeEntryName))
                        setMoreText("")
                        setPriceText("")
                        updateTags(item.tags(), null, extraTags = null)
                        updateFromAssetInfo(null, updateInvalidOverlayMask = false)
                        iconView.loadDrawable(containerView.getDrawableCompat(Drawables.customizeIcon))
                    }
                } else {
                    containerView.setDisable(BrameDorContractState.isSelected(item.selectionKey()))
                    containerView.setEditable(fragment.isEditing())
                    containerView.assetView?.apply {
                        setNameText(item.name())
                        setMoreText("")
                        setPriceText("")
                        // Passing null clears any asset details left from a previous bind of this
                        // recycled cell.
                        updateFromAssetInfo(null, updateInvalidOverlayMask = false)
                        updateTags(item.tags(), item.tagInfo(), secondaryTags = item.secondaryTags(), extraTags = null)
                        iconView.loadImage(item.iconUrl(), "730", crossFade = false)
                    }
                }
            }

            else -> Unit
        }
    }
}
