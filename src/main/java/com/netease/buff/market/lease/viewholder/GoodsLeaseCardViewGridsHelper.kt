package com.netease.buff.market.lease.viewholder

import android.view.View
import app.ui2.ViewPool
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.GridsHelper
import com.netease.buff.market.lease.view.GoodsLeaseCardView
import com.netease.buff.market.view.goodsList.AssetView

/**
 * A grid of [GoodsLeaseCardView]s, sized by [gridsHelper]; [showRemark] keeps room for each card's
 * remark line.
 */
class GoodsLeaseCardViewGridsHelper(private val gridsHelper: AssetGridsHelper, private val showRemark: Boolean) : GridsHelper {

    private var pool: ViewPool? = null
    private var poolWidth = 0

    /** The pool the grid takes its cards from; built again after the cell width changed. */
    fun viewPool(): ViewPool {
        val width = gridsHelper.gridWidth
        pool?.takeIf { poolWidth == width }?.let { return it }
        val context = gridsHelper.sampleView().context
        val height = AssetView.getExpectedHeight(context, givenWidth = width)
        return ViewPool(ViewPool.calculateLimit(context, width, height), "lease cards") {
            GoodsLeaseCardView(context, width).also {
                it.remarkTextView.visibility = if (showRemark) View.INVISIBLE else View.GONE
                applyGridSize(it)
            }
        }.also {
            pool = it
            poolWidth = width
        }
    }

    override fun applyGridSize(view: View) {
        gridsHelper.applyGridSize(view)
        (view as? GoodsLeaseCardView)?.assetView?.updateExpectedWidth(gridsHelper.gridWidth)
    }
}
