/*
 * Binds one inventory item in the contract selector list. render decides whether the cell is
 * disabled and fills its texts and icons, while the click handlers are set once in init and read
 * currentInventory, so they use the item bound last. A tap on the cell opens the goods detail with
 * transferContract, a tap on the icon tries to add the item to the contract state, and a remark
 * tap opens the remark dialog.
 */
package app.bramedor.selector

import android.view.View
import app.paging.PagingViewHolder
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.Inventory
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.model.TradeUpContractGoodsInfo
import com.netease.buff.widget.view.EditableAssetView
import bramedor.contract.BrameDorContractState
import listener.ClickListener
import remark.RemarkFormatter
import res.Strings
import routes.DialogRoutes
import ui.dialog.MoshiUtil
import util.getString
import extensions.toLaunchable
import utils.toast

/**
 * invalidData is looked up by the inventory item's goodsId.
 */
class InventoryItemHolder(
    view: EditableAssetView, private val invalidData: Map<String, TradeUpContractGoodsInfo>, private val transferContract: GoodsDetailRouter.TransferContract
) : PagingViewHolder<Inventory>(view) {

    val containerView: EditableAssetView = view

    /**
     * Set in render; handlers firing before the first bind would throw on this unset lateinit
     * property.
     */
    private lateinit var currentInventory: Inventory

    var currentPosition: Int = 0

    init {
        view.assetView?.apply {
            setOnRemarkClick {
                // Prefills the dialog with the remark and tags currently stored for this asset id.
                MoshiUtil.showRemarkDialog(
                    containerView.context,
                    currentInventory.game,
                    currentInventory.assetId,
                    RemarkFormatter.getRemark(currentInventory.assetId),
                    RemarkFormatter.getRemarkTags(currentInventory.assetId)
                )
            }
            DialogRoutes.bindClick(this, object : ClickListener() {
                override fun onViewClick(v: View) {
                    val activity = containerView.context.toLaunchable()
                    // Opens the detail by the asset id held in the item's asset info.
                    GoodsDetailRouter.open(
                        activity,
                        assetId = currentInventory.assetInfo.assetId,
                        transferContract = transferContract
                    )
                }
            }, true, assetInfoProvider = { currentInventory.assetInfo }, textProvider = { currentInventory.name })
            DialogRoutes.bindClick(iconView, object : ClickListener() {
                override fun onViewClick(v: View) {
                    // Goods without a brameDorGoodsId, or marked invalid in invalidData, only show
                    // the not-supported toast. Other goods are added only when canAddGoods allows
                    // it.
                    if (currentInventory.goodsId != null && invalidData[currentInventory.goodsId]?.isInvalid() == true) {
                        containerView.toast(this@apply.getString(Strings.goodsNotSupported), 0)
                    } else if (currentInventory.goodsId == null) {
                        containerView.toast(this@apply.getString(Strings.goodsNotSupported), 0)
                    } else {
                        // Each call builds its own CustomizeGoods from the same inventory item;
                        // tryAddGoods runs only after canAddGoods returns true.
                        if (BrameDorContractState.canAddGoods(containerView.context, CustomizeGoods.fromInventory(currentInventory))) {
                            BrameDorContractState.tryAddGoods(containerView.context, CustomizeGoods.fromInventory(currentInventory))
                        }
                    }
                }
            }, true, assetInfoProvider = { currentInventory.assetInfo }, textProvider = { currentInventory.name })
        }
    }

    override fun render(dataPosition: Int, item: Inventory) {
        currentInventory = item
        currentPosition = dataPosition
        // Disabled for any of three cases, checked in this order: goods marked invalid, no
        // goodsId, or asset id already selected. Example: goodsId null is disabled even though
        // invalidData has no entry for it.
        containerView.setDisable(invalidData[item.goodsId]?.isInvalid() == true || item.goodsId == null || BrameDorContractState.isSelected(item.assetId))
        containerView.assetView?.apply {
            // All view updates run between duringUpdate = true and duringUpdate = false, followed
            // by one invalidate() at the end.
            duringUpdate = true
            moreText = ""
            // Uses the same asset id lookup as the remark dialog, so a saved remark shows on the
            // next bind.
            remarkText = RemarkFormatter.getRemark(item.assetId)
            nameText = item.name
            priceText = item.getDisplayPrice()
            loadIcon(item.appId, item.iconUrl, item.assetInfo)
            // keyChainsIsCharm is fixed to false for every inventory item.
            loadAsset(item.assetInfo, keyChainsIsCharm = false)
            duringUpdate = false
            invalidate()
        }
    }
}
