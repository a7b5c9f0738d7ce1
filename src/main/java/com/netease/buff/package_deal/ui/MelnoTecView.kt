package com.netease.buff.package_deal.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView

/**
 * A package deal (several assets sold together as one order) in a list: a row of asset cells,
 * filled from the order's [SellOrder.packageAssets], above the order's price.
 */
class MelnoTecView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val row = LinearLayout(context).apply { orientation = HORIZONTAL }

    private val priceView = TextView(context)

    private var cells: List<AssetView> = emptyList()

    init {
        orientation = VERTICAL
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(priceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Lays the row out as [count] cells, each [size] pixels wide; [obtain] gives a cell view. The
     * cells stay as they are when count and size did not change.
     */
    fun setGrids(count: Int, size: Int, obtain: () -> AssetView) {
        if (cells.size == count && cells.all { it.expectedWidth == size }) return
        row.removeAllViews()
        cells = List(count) {
            obtain().also { cell ->
                (cell.parent as? ViewGroup)?.removeView(cell)
                cell.updateExpectedWidth(size)
                row.addView(cell, LayoutParams(size, LayoutParams.WRAP_CONTENT))
            }
        }
    }

    /**
     * Shows [order]: one asset a cell (cells beyond its assets stay empty), then its price with
     * the pay method icons when [addPayMethods], and how long it has been listed when [showCD].
     */
    fun bind(order: SellOrder, showCD: Boolean, addPayMethods: Boolean) {
        cells.forEachIndexed { index, cell ->
            val item = order.packageAssets.getOrNull(index)
            if (item == null) {
                cell.visibility = INVISIBLE
            } else {
                cell.visibility = VISIBLE
                cell.nameText = item.goods.name
                cell.priceText = ""
                cell.loadIcon(item.goods.appId, item.goods.iconUrl, item.assetInfo)
            }
        }
        val text = SpannableStringBuilder(order.buildPriceText(addPayMethods))
        if (showCD) {
            text.append(SellOrder.getColdDaysText(order))
        }
        priceView.text = text
    }

    companion object {
        /**
         * Fills the [SellOrder.packageAssets] of every order of a loaded page of packages from its
         * preview assets and the page's goods, as many as a row of [spec] shows; returns [result]
         * unchanged. Results other than a page of sell orders pass through.
         */
        fun <T> attachGrids(result: T, spec: com.netease.buff.core.activity.list.PackageAssetGridsHelper.GridSpec): T {
            val page = ((result as? app.endpoints.OkResult<*>)?.data as? com.netease.buff.market.network.response.SellingOrdersResponse)?.page ?: return result
            for (order in page.items) {
                val previews = order.packagePreviewAsset ?: continue
                order.packageAssets = previews.take(spec.count).mapNotNull { asset ->
                    val goods = page.goodsInfos[asset.goodsId] ?: return@mapNotNull null
                    com.netease.buff.market.model.MelnoTecDetailItem(asset, goods)
                }.toMutableList()
            }
            return result
        }
    }
}
