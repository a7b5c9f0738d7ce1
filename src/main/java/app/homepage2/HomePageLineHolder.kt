/*
 * Fills a row of asset views that already exist inside a LinearLayout with one home-page line of
 * sell orders. It shows one view per order and hides the rest. bind stores the item and lets the
 * adjustRowLayout callback reshape the row. It then wires the click and text callbacks and fills
 * each view. The callbacks read the data field when they run, so they always follow the item bound
 * last.
 */
package app.homepage2

import android.widget.LinearLayout
import routes.DialogRoutes
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.ZoneParams
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.HomePageLineItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView
import origin.OriginPage
import zone.ZoneStyle as PriceDisplayMode
import ui.dialog.FormEncoder
import extensions.color
import extensions.hide
import util.launchable
import extensions.setClipEnabled
import extensions.show
import app.paging.PagingViewHolder
import com.netease.buff.R
import tracking.Tracker

class HomePageLineHolder(containerView: LinearLayout, private val adjustRowLayout: (LinearLayout) -> Unit, private val getTransferState: (Int) -> List<SellOrder>?): PagingViewHolder<HomePageLineItem>(containerView) {

    val container: LinearLayout = containerView
    private lateinit var data: HomePageLineItem
    /**
     * Child count at the last wiring. It starts at 0, so the first bind wires every child unless
     * the row is empty.
     */
    private var boundChildCount = 0

    // Sets up click handling and colors only when the number of child views has changed
    fun bindAssetViews() {
        val childCount = container.childCount
        if (childCount == boundChildCount) {
            return
        }

        for (i in 0 until container.childCount) {
            container.getChildAt(i).apply {
                DialogRoutes.showAssetActions(this, {
                    // With no transfer state for this header position, the click does nothing.
                    val transferState = getTransferState(data.headerPosition)
                    if (transferState == null) {
                        return@showAssetActions
                    }

                    val zoneEntry = FormEncoder.json().fromJson(data.entry?.params ?: "", ZoneParams::class.java, false, false)
                    // The zone name becomes the detail origin label. Without a name, no tracking
                    // or navigation happens.
                    val title = zoneEntry?.name
                    if (title == null) {
                        return@showAssetActions
                    }

                    data.homePageItem?.id?.let { Tracker.track(it) }
                    // Each view captures its own index i, so tapping view 2 opens the asset of
                    // sell order 2 in the current data. All transfer-state orders are passed along
                    // as the browsable detail list.
                    GoodsDetailRouter.open(container.context.launchable(), assetId = data.sellOrders[i].assetInfo.assetId, items = transferState.map { GoodsDetailItem.fromSellOrderByPage(it, originPage = OriginPage.HOMEPAGE_ZONE, itemDetailOrigin = title) })
                }, true, getItem = {
                    data.sellOrders[i].assetInfo
                }, getGoodsText = {
                    data.sellOrders[i].goods?.name
                }) {
                    FormEncoder.json().fromJson(data.entry?.params ?: "", ZoneParams::class.java, false, false)?.name
                }
                (this as AssetView).moreTextColor = this@HomePageLineHolder.color(R.color.primary_text_stable)
            }
        }
        boundChildCount = childCount
    }

    override fun bind(dataPosition: Int, item: HomePageLineItem) {
        this.data = item
        adjustRowLayout(container)
        bindAssetViews()
        val childCount = container.childCount

        // The style type is read only for entries of type ZONE. Any other entry gives null, which
        // keeps clipping on and leaves the price-drop text empty.
        val priceDisplayMode = (item.entry?.takeIf {
            it.type == Entry.Type.ZONE.value
        }?.params?.let { FormEncoder.json().fromJson(it, ZoneParams::class.java, false, false) })?.styleType

        // Clipping is turned off for price-drop zones
        val clipEnabled = priceDisplayMode != PriceDisplayMode.PRICE_DROPS
        container.clipChildren = clipEnabled
        container.clipToPadding = clipEnabled
        container.setClipEnabled(clipEnabled)

        // The cast and index expect at least as many AssetView children as sell orders.
        item.sellOrders.forEachIndexed { i, it ->
            val asset = container.getChildAt(i) as AssetView

            asset.show()
            // The duringUpdate flag brackets the setters so the view can be invalidated once at
            // the end.
            asset.duringUpdate = true

            val goods = it.goods
            val hIcon = goods?.iconUrl ?: ""
            asset.loadIcon(it.appId, hIcon, it.assetInfo)
            asset.nameText = goods?.name ?: ""

            asset.priceText = it.priceText
            asset.priceDropText = priceDisplayMode?.let { mode -> it.getPriceDropDiff(mode) } ?: ""
            asset.moreText = ""

            // Tags and the headline ribbon are drawn only for orders that carry goods.
            if (goods != null) {
                it.refreshTags(asset)
                asset.headLine(goods.tagColorMode, it.tagsAndColors, ribbon = priceDisplayMode?.let { mode -> it.getRibbonTextForZone(mode) })
            }

            asset.stickerPremiumText = it.discountText
            asset.loadAsset(it.assetInfo, keyChainsIsCharm = goods?.isCharm ?: false)

            asset.duringUpdate = false
            asset.invalidate()
        }

        // Extra children are hidden. For example, 5 children and 3 orders hide views 3 and 4.
        for (i in item.sellOrders.size until childCount) {
            container.getChildAt(i).hide()
        }
    }
}
