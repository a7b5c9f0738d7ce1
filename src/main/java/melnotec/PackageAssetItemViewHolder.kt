/*
 * Shows one asset of a package as a grid cell, and tapping it opens the goods detail page tied to
 * the given sell order id. Before display, prepareResponse walks a detail response. For each item
 * it reads the stickers, calls prepare with the given AssetView and preloads the asset, then
 * returns the same result. render records the item for the click handler and styles the cell's
 * AssetView through the grids helper. It then sets the price last.
 */
package melnotec

import origin.OriginPage
import com.netease.buff.core.activity.list.GridsHelper
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.MelnoTecDetailItem
import com.netease.buff.package_deal.response.PackageDetailResponse
import com.netease.buff.package_deal.ui.PackageAssetView
import app.endpoints.OkResult
import app.paging.PagingViewHolder
import utils.getActivityLaunchable
import extensions.onClick

class PackageAssetItemViewHolder(
    private val view: PackageAssetView,
    private val gridsHelper: GridsHelper,
    private val originPage: OriginPage,
    private val sellOrderId: String
): PagingViewHolder<MelnoTecDetailItem>(view) {
    companion object {
        /**
         * assetView is used only as the argument to each item's prepare; a result that is not an
         * OkResult comes back unchanged.
         */
        fun prepareResponse(result: ValidatedResult<PackageDetailResponse>, assetView: com.netease.buff.market.view.goodsList.AssetView): ValidatedResult<PackageDetailResponse> {
            if(result is OkResult) {
                val page = result.data.data
                page.items.forEach {
                    // Read ahead of binding; the value itself is not needed here
                    it.asset.extraInfo?.stickers
                    it.prepare(assetView)
                    com.netease.buff.market.view.goodsList.AssetView.preload(it.asset)
                }
            }

            return result
        }
    }

    private lateinit var data: MelnoTecDetailItem
    private var position = 0

    init {
        view.onClick {
            // The pager gets a one-item list, so only this asset is shown, while the order-level
            // row passes every asset of the package.
            GoodsDetailRouter.open(
                view.context.getActivityLaunchable(),
                assetId = null,
                gameId = data.asset.game,
                items = listOf(GoodsDetailItem.create(data, originPage, originPage.value, sellOrderId))
            )
        }
    }

    override fun render(dataPosition: Int, item: MelnoTecDetailItem) {
        this@PackageAssetItemViewHolder.position = dataPosition
        this@PackageAssetItemViewHolder.data = item

        // If the view has no asset view, only the price is set.
        view.assetView?.also { assetView ->
            gridsHelper.applyTo(assetView)
            // The setup calls below run between duringUpdate true and false, and invalidate is
            // called once after them.
            assetView.duringUpdate = true
            // Cleared on every render so a reused cell keeps no text from the item it showed
            // before.
            assetView.moreText = ""
            assetView.nameText = item.goods.name
            assetView.setupTags(
                item.goods.tagColorMode,
                colorIdentifiers = item.colorIdentifiers,
                score = item.goods.score,
                tags = GoodsTag.tagsOf(goodsCategory = item.goods.category, isHighlightEnabled = item.goods.highlighted ?: false, notHighlightTag = item.asset.extraInfo?.tagName)
            )
            assetView.setupIcon(item.asset.numberId, item.goods.iconUrl, item.asset)
            // Sticker hints and stickers both take the same value: off when GoodsTag counts the
            // asset's number id as custom for this goods.
            assetView.setupAssetInfo(
                item.asset,
                stickersHintTextInGoodsDetail = !(GoodsTag.isCustomNumberId(numberId = item.asset.numberId, isCustomNumberIdEnabled = item.goods.customNumberIdEnabled)),
                showStickers = !(GoodsTag.isCustomNumberId(numberId = item.asset.numberId, isCustomNumberIdEnabled = item.goods.customNumberIdEnabled)),
                highlighted = item.goods.highlighted ?: false
            )
            assetView.duringUpdate = false

            assetView.invalidate()
        }
        view.price = item.price
    }
}
