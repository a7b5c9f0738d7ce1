package com.netease.buff.backpack

import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.BackpackItem
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.network.response.BackpackResponse
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.TagColorMode
import extensions.onClick
import extensions.toLaunchable

/**
 * A backpack item shown as a full asset card. A tap on the card selects or deselects it; a tap on
 * its icon opens the goods detail pager over the backpack list.
 */
class BackpackViewHolder(
    private val view: AssetView,
    private val holderContract: SelectionPolicy,
    private val transferContract: GoodsDetailRouter.TransferContract,
    private val gridsHelper: AssetGridsHelper
) : PagingViewHolder<BackpackItem>(view) {

    companion object {
        /**
         * The page of a backpack request, ready to bind. The items' tags are built when they are
         * bound, so [sampleView] is not needed and the result passes through unchanged.
         */
        @Suppress("UNUSED_PARAMETER")
        fun processResult(result: ValidatedResult<BackpackResponse>, sampleView: AssetView): ValidatedResult<BackpackResponse> = result
    }

    /** Set by bind; the click handlers act on the item bound last. */
    private lateinit var item: BackpackItem
    private var position = 0

    init {
        view.onClick {
            holderContract.toggle(position)
            view.checked = holderContract.isSelected(position)
        }
        view.setIconClickable(true)
        view.iconView.onClick {
            GoodsDetailRouter.open(view.context.toLaunchable(), item.assetId, transferContract)
        }
    }

    override fun bind(dataPosition: Int, item: BackpackItem) {
        this.item = item
        position = dataPosition
        gridsHelper.applyGridSize(view)

        // The setters run while duringUpdate is raised; the card is drawn once at the end.
        view.duringUpdate = true
        view.nameText = item.goods.name
        view.priceText = ""
        view.moreText = ""
        view.loadIcon(item.appId, item.goods.iconUrl, item.assetInfo)
        view.headLine(TagColorMode.fromGame(item.game), GoodsTag.getCardTags(item.game, item.goods.tags))
        view.loadAsset(item.assetInfo, keyChainsIsCharm = item.goods.isCharm ?: false)
        view.checked = holderContract.isSelected(dataPosition)
        view.duringUpdate = false
        view.invalidate()
    }
}

/**
 * A backpack item shown as a thumbnail. Taps work as on [BackpackViewHolder]'s card, on the whole
 * thumbnail; a long press opens the goods detail pager.
 */
class BackpackThumbViewHolder(
    private val view: AssetThumbView,
    private val holderContract: SelectionPolicy,
    private val transferContract: GoodsDetailRouter.TransferContract
) : PagingViewHolder<BackpackItem>(view) {

    private lateinit var item: BackpackItem
    private var position = 0

    init {
        view.onClick {
            holderContract.toggle(position)
            view.checked = holderContract.isSelected(position)
        }
        view.setOnLongClickListener {
            GoodsDetailRouter.open(view.context.toLaunchable(), item.assetId, transferContract)
            true
        }
    }

    override fun bind(dataPosition: Int, item: BackpackItem) {
        this.item = item
        position = dataPosition
        view.setAsset(item.goods.name, item.goods.iconUrl, item.assetInfo)
        view.tagsAndColors = GoodsTag.getSmallCardTags(item.game, item.goods.tags)
        view.price = null
        view.setNameTag(item.assetInfo.extraInfo?.nameTag)
        view.checked = holderContract.isSelected(dataPosition)
    }
}

/** Selects the item at [dataPosition] when it is selectable and not selected, else deselects it. */
private fun SelectionPolicy.toggle(dataPosition: Int) {
    val selected = isSelected(dataPosition)
    if (selected || isItemSelectable(dataPosition)) {
        setSelected(dataPosition, !selected)
    }
}
