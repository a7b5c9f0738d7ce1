package app.goodsdetail

import android.content.Context
import android.net.Uri
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.ApiEndpoints
import app.endpoints.OkResult
import app.listing.router.ListingCreationRouter
import app.pay.PayUtils
import app.pay.TradePage
import app.popup.menu.PopupMenu
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.GoodsDetailPageBinding
import com.netease.buff.databinding.GoodsDetailPagerBinding
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.sell.ListingResultInfo
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import app.like.CurrencyFormatter
import extensions.toPriceDouble
import order.OrderMode
import com.netease.buff.widget.view.BuffLoadingView
import com.netease.buff.widget.view.BuffWebView
import com.netease.buff.widget.view.WebViewHelper
import com.netease.buff.widget.web.model.WebAuctionBidPriceInfo
import com.netease.buff.widget.web.model.WebPageInfo
import contract.ViewHolderContract
import extensions.gone
import extensions.launchOnUI
import extensions.loadImage
import features.AppFeatureFlags
import order.RentType
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import app.listing.router.BargainRouter
import utils.visibleIf
import java.math.BigDecimal

/**
 * 商品详情 ViewHolder
 */
class GoodsDetailViewHolder(
    private val buffActivity: BuffActivity,
    scrollView: ScrollView,
    /** The pager's binding: its toolbar, and the menu button ([showMenu]) over it. */
    val activityBinding: GoodsDetailPagerBinding,
    /** Which page is on screen, and the auction bids the pages' web views reported. */
    val viewHolderContract: ViewHolderContract,
) {

    val activity: BuffActivity get() = buffActivity

    val context: Context get() = buffActivity

    val binding: GoodsDetailPageBinding = GoodsDetailPageBinding.bind(scrollView)

    val bottomBarController = BottomBarController(this)

    /** The bid, buy-out and "my bids" of an auction sell order of another user. */
    private val auctionBidBar = AuctionBidBar(this)

    /** The item shown; set by [bind]. */
    lateinit var item: GoodsDetailItem
        private set

    /** Set once the shown order is taken off sale here, so its owner actions go away. */
    private var cancelled = false

    /** The pager position of the item shown; the pager sets it before [bind]. */
    var dataPosition: Int = RecyclerView.NO_POSITION

    /** The item's detail web page, under the native part. */
    val webView: BuffWebView get() = binding.webView

    /** The loading view of the web page. */
    val pageLoader: BuffLoadingView get() = binding.pageLoader

    /** What the web page told about itself (its share data); null until it does. */
    var webPageInfo: WebPageInfo? = null
        private set

    /** The bid of the auction the web page shows; null while it shows none. */
    private var bidPriceInfo: WebAuctionBidPriceInfo? = null

    /** Whether a share of the page is under way; the menu's share is skipped while it is. */
    var isSharing = false

    /** Whether the web page is loading; its share data waits for the page. */
    private var pageLoading = false

    private val chromeClient = WebAuctionBidPriceListener(this, activityBinding.toolbar)

    init {
        binding.primaryThemeButton.setOnClickListener { onRepriceClick() }
        binding.bottomBar.buyButton.setOnClickListener { onBuyClick() }
        binding.bottomBar.bargainButton.setOnClickListener { onBargainClick() }
        binding.bottomBar.rentButton.setOnClickListener { onRentClick() }
        binding.bottomBar.cancelButton.setOnClickListener { onCancelClick() }
        binding.sellButton.setOnClickListener { onSellClick() }
        binding.brasaViaSell.setOnClickListener { item.brasaViaBottomBarData?.let { data -> buffActivity.launchOnUI { brasaViaListing(this@GoodsDetailViewHolder, data) } } }
        WebViewHelper.setup(binding.webView, withSaveApi = true)
        binding.webView.webChromeClient = chromeClient
        binding.webView.attachScreen(buffActivity, chromeClient::onPageInfoUpdated, chromeClient::onBidPriceUpdated)
    }

    /** Shows [item] and loads its detail web page. */
    fun bind(item: GoodsDetailItem) = loadItem(item, true)

    /**
     * Shows [item]: its picture, name, wear and price, and the actions the bottom bar offers for
     * it; with [loadPage] its detail web page loads again.
     */
    fun loadItem(item: GoodsDetailItem, loadPage: Boolean) {
        if (!this::item.isInitialized || this.item !== item) {
            webPageInfo = null
            bidPriceInfo = item.sellOrderId?.let { viewHolderContract.getBid(it) }
        }
        this.item = item
        // Showing the item anew brings its owner actions back; a refresh keeps them as they are.
        if (loadPage) cancelled = false
        val goods = goods()
        binding.icon.loadImage(goods?.iconUrl, game = item.ownerName)
        binding.name.text = goods?.name ?: ""
        binding.paintWear.text = item.assetInfo.paintWear ?: ""
        showPrice()
        bottomBarController.showBottomBar()
        if (goods == null) loadGoods(item)
        if (loadPage) loadWebPage()
    }

    /** Loads the item's detail web page into [webView]. */
    private fun loadWebPage() {
        val url = webPageUrl(item)
        binding.webView.webViewClient = WebViewErrorClient(this, binding.pageLoader, url)
        setPageLoading(true)
        binding.webView.loadUrl(url)
    }

    /** The detail web page of [item]: its game, goods and asset, and its sell order when it has one. */
    private fun webPageUrl(item: GoodsDetailItem): String {
        val asset = item.assetInfo
        val builder = Uri.parse(ApiEndpoints.itemDetailPage()).buildUpon()
            .appendQueryParameter("game", item.ownerName)
            .appendQueryParameter("appid", asset.appId)
            .appendQueryParameter("goods_id", item.goodsId)
            .appendQueryParameter("classid", asset.classId)
            .appendQueryParameter("instanceid", asset.instanceId)
            .appendQueryParameter("contextid", asset.contextId)
            .appendQueryParameter("assetid", asset.assetId)
        item.sellOrderIdForItemDetails?.let { builder.appendQueryParameter("sell_order_id", it) }
        return builder.build().toString()
    }

    /** While the web page loads it stays hidden and its loading view shows. */
    fun setPageLoading(loading: Boolean) {
        pageLoading = loading
        if (loading) {
            binding.webView.gone()
            binding.pageLoader.showLoading()
        }
    }

    /** Keeps what the web page told about itself; null forgets it. */
    fun updatePageInfo(info: WebPageInfo?) {
        webPageInfo = info
    }

    /** The web page shows the auction of [info]: the menu offers its actions. */
    fun dispatchBidPriceInfo(info: WebAuctionBidPriceInfo) {
        bidPriceInfo = info
    }

    /** The auction order [auctionOrderId] was cancelled here: its bid and the owner actions go away. */
    fun onAuctionOrderCancelled(auctionOrderId: String) {
        viewHolderContract.removeBid(auctionOrderId)
        if (bidPriceInfo?.id == auctionOrderId) bidPriceInfo = null
        cancelled = true
        onBottomBarChanged()
    }

    /** The actions the page's menu offers for the item shown. */
    private fun menuActions(): List<PopupMenu.PostActionType> {
        val order = item.sellOrder
        val mine = order?.isMine == true
        val auction = bidPriceInfo
        return listOfNotNull(
            PopupMenu.PostActionType.SHARE.takeIf { !pageLoading && webPageInfo?.shareData != null },
            PopupMenu.PostActionType.REPORT.takeIf { order != null && !mine },
            (if (order?.allowBargainChat == true) PopupMenu.PostActionType.FORBIDDEN_BARGAIN_CHAT else PopupMenu.PostActionType.ALLOW_BARGAIN_CHAT)
                .takeIf { order != null && mine && !cancelled && order.isOnSale },
            PopupMenu.PostActionType.REMARK.takeIf { item.showRemark },
            PopupMenu.PostActionType.AUCTION_CANCEL_ORDER.takeIf { auction != null && mine && !cancelled },
            PopupMenu.PostActionType.AUCTION_HELP.takeIf { auction != null },
        )
    }

    /** Shows the page's menu under the pager's menu button; nothing when it offers no action. */
    fun showMenu() {
        val actions = menuActions()
        if (actions.isEmpty()) return
        PopupMenu.show(buffActivity, activityBinding.shareIcon, actions, item, ItemMenuClickListener(this, bidPriceInfo, false, null))
    }

    /** Allows or forbids the bargain chat on the shown order, as its owner chose in the menu. */
    fun setBargainChatAllowed(allowed: Boolean) {
        val order = item.sellOrder ?: return
        buffActivity.launchOnUI {
            when (val result = bargainChatRequest(order, allowed)) {
                is OkResult -> {
                    order.allowBargainChat = allowed
                    showMessage(getString(if (allowed) R.string.goods_detail_bargain_chat_allowed else R.string.goods_detail_bargain_chat_forbidden))
                    onBottomBarChanged()
                }
                is MessageResult -> showMessage(result.message)
            }
        }
    }

    /** Orders that came without their goods fetch them, for the name and picture and the actions that need them. */
    private fun loadGoods(shown: GoodsDetailItem) {
        buffActivity.launchOnUI {
            val result = loadSellOrderGoodsFetcher(null, shown)
            if (result is OkResult) {
                shown.goods = result.data.goods.goods
                if (shown === item) loadItem(shown, false)
            }
        }
    }

    private fun showPrice() {
        // An item of the user's own, with no sell order, may show the goods' lowest price on sale to sell at.
        val sellPrice = goods()?.sellMinPrice?.takeIf { item.sellPriceEnabled }?.let { CurrencyFormatter.formatDualCurrency(it.toPriceDouble()) }
        binding.price.text = item.sellOrder?.priceText ?: item.price ?: sellPrice ?: ""
    }

    private fun goods(): Goods? = item.goods ?: item.sellOrder?.goods

    /** The bar has just been shown: offers the buttons that fit the shown order. */
    fun onBottomBarChanged() {
        val order = item.sellOrder
        val goods = goods()
        val mine = order?.isMine == true
        // An auction is bid on (or bought out) in the auction bar, not bought at its price.
        val auction = order?.startingPrice != null
        val bar = binding.bottomBar
        bar.buyButton.visibleIf(order != null && !mine && !auction && item.showBuyButton && order.isPurchasable)
        bar.bargainButton.visibleIf(order != null && !mine && !auction && goods != null && item.showBargainButton && order.isOnSale
            && (order.allowBargain == true || order.allowBargainChat == true))
        bar.rentButton.visibleIf(order != null && !mine && !auction && item.showRentButton && order.isRentAvailable && item.rentOrder != null)
        auctionBidBar.show(order?.takeIf { auction && !mine && it.isOnSale })
        binding.primaryThemeButton.visibleIf(order != null && mine && !cancelled && item.showChangePriceButton && order.isOnSale)
        bar.cancelButton.visibleIf(order != null && mine && !cancelled && goods != null && item.showCancelOrderButton && order.isOnSale)
        binding.brasaViaSell.visibleIf(item.showBrasaViaSellButton && item.brasaViaBottomBarData != null)
        binding.sellButton.visibleIf(item.showSellButton)
    }

    /** Lists the user's own shown item on the listing page, as the inventory's Sell does. */
    private fun onSellClick() {
        val assetInfo = item.assetInfo
        val asset = ListingPreviewRequestAssetInfo(assetInfo.game, assetInfo.goodsId, assetInfo.contextId, assetInfo.assetId,
            assetInfo.classId, assetInfo.instanceId, goods()?.marketHashName ?: "")
        val button = binding.sellButton
        button.loading()
        buffActivity.launchOnUI {
            ListingCreationRouter.createListing(buffActivity, null, listOf(asset), OrderMode.AUTO,
                { message ->
                    showMessage(message)
                    button.reset()
                },
                { button.reset() },
                brasaVia = false, backToSelf = true, brasaViaListingSellOrder = null,
                listingMode = ListingCreationRouter.ListingType.LISTING_SELL, product = item.steamId)
        }
    }

    private fun onBuyClick() {
        val order = item.sellOrder ?: return
        val orderMode = order.orderMode ?: return
        AppFeatureFlags.requireLogin(buffActivity) {
            // Payment starts only when checkStickerWarning returns false.
            if (!PayUtils.checkStickerWarning(buffActivity, order)) {
                PayUtils.launchSellOrderBuy(buffActivity, orderMode, order.game, order.goodsId, order.id, goods()?.name ?: "", order.price,
                    SellOrderActionListenerImpl(this), binding.bottomBar.buyButton, goods(), page = TradePage.GOODS_DETAILS)
            }
        }
    }

    /** Orders that allow the bargain chat open it; the others open a bargain offer. */
    private fun onBargainClick() {
        val order = item.sellOrder ?: return
        val goods = goods() ?: return
        AppFeatureFlags.requireLogin(buffActivity) {
            if (order.allowBargainChat == true) {
                SubmitSellOrderAction(order, goods, this)()
            } else {
                ConfirmSellOrderAction(order, goods, this, goods.iconUrl, goods.name)()
            }
        }
    }

    /** Rents the item for the shortest term its rent order allows; without a set deposit the listing price stands as the deposit. */
    private fun onRentClick() {
        val order = item.sellOrder ?: return
        val rentOrder = item.rentOrder ?: return
        AppFeatureFlags.requireLogin(buffActivity) {
            PayUtils.launchRentPay(buffActivity, order.game, order.goodsId, order.id, goods()?.name ?: "", SellOrderActionListenerImpl(this),
                binding.bottomBar.rentButton, goods(), page = TradePage.GOODS_DETAILS,
                depositPrice = rentOrder.deposit ?: order.price, rentUnitPrice = rentOrder.unitPrice, rentalDays = rentOrder.minDays.toString(),
                rentType = RentType.RENT_NEW)
        }
    }

    private fun onRepriceClick() {
        val order = item.sellOrder ?: return
        binding.primaryThemeButton.loading()
        val mode = if (order.isForRent) ListingCreationRouter.ListingType.CHANGE_PRICE_RENT else ListingCreationRouter.ListingType.CHANGE_PRICE_SELL
        buffActivity.launchOnUI { repriceRequest(order, this@GoodsDetailViewHolder, mode) }
    }

    private fun onCancelClick() {
        val order = item.sellOrder ?: return
        val goods = goods() ?: return
        val listener = ConfirmCancelOrderListener(this, goods, order, order.id)
        DialogBuilderHelper.create(buffActivity)
            .setMessage(R.string.goods_detail_cancel_order_confirm)
            .setPositiveButton(R.string.confirm) { di, i -> listener(di, i) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Asks the server whether the cancel may go ahead, then cancels [order]. */
    fun cancelSellOrder(goods: Goods, order: SellOrder, sellOrderId: String) {
        binding.bottomBar.cancelButton.loading()
        buffActivity.launchOnUI { cancelOrdersPreCheck(this, order, sellOrderId) }
    }

    /** Takes [order] off sale; the owner actions go away once the server agrees. */
    fun dispatchCancelOrder(order: SellOrder, sellOrderId: String) {
        buffActivity.launchOnUI {
            when (val result = cancelOrdersRequest(order)) {
                is OkResult -> {
                    if (item.sellOrder?.id == sellOrderId) cancelled = true
                    binding.bottomBar.cancelButton.reset()
                    showMessage(getString(R.string.goods_detail_cancel_order_done))
                    onBottomBarChanged()
                }
                is MessageResult -> showErrorMessage(result.message)
            }
        }
    }

    /** Loads the shown sell order again and shows it as it stands now. */
    fun reload() {
        val sellOrderId = item.sellOrderId ?: item.sellOrder?.id ?: return
        val shown = item
        buffActivity.launchOnUI {
            val result = loadSellOrder(shown, sellOrderId)
            if (result is OkResult && shown === item) {
                result.data.items.firstOrNull { it.id == sellOrderId }?.let { order ->
                    if (order.goods == null) order.goods = goods()
                    shown.sellOrder = order
                }
                bind(shown)
            }
        }
    }

    /** The price change screen came back with [result]: the shown order takes its new price. */
    fun applyReprice(result: ListingResultInfo) {
        val order = item.sellOrder ?: return
        val data = result.value.firstOrNull { it.assetId == order.assetInfo.assetId } ?: return
        order.price = BigDecimal.valueOf(data.price).stripTrailingZeros().toPlainString()
        showPrice()
    }

    /** Shows [message] and gives the waiting buttons back. */
    fun showErrorMessage(message: String) {
        binding.bottomBar.cancelButton.reset()
        binding.primaryThemeButton.reset()
        showMessage(message)
    }

    fun showMessage(message: String) {
        buffActivity.toastShort(message)
    }

    fun getString(resId: Int): String = buffActivity.getString(resId)

    /**
     * The first callback applies the new price and ends the loading state of both buttons. The
     * second waits 100 ms, then resets both buttons.
     */
    private suspend fun repriceRequest(order: SellOrder, holder: GoodsDetailViewHolder, mode: ListingCreationRouter.ListingType) {
        ListingCreationRouter.launchChangePricesForSellOrders(holder.buffActivity, 3, listOf(order), {
            holder.showErrorMessage(it)
            holder.binding.bottomBar.rentButton.finishLoading()
            holder.binding.primaryThemeButton.finishLoading()
        }, {
            DelayHelper.delay(100)
            holder.binding.primaryThemeButton.resetLoading()
            holder.binding.bottomBar.rentButton.resetLoading()
        }, singleOrder = true, melnoTec = false, type = mode, steamId = null)
    }

    /** Actions of the bargain prompt: cancelling does nothing, confirming opens the bargain page for [order]. */
    private fun bargainActions(order: SellOrder, goods: Goods, price: String, remark: String): Pair<() -> Unit, () -> Unit> {
        val onCancel: () -> Unit = {}
        val onConfirm: () -> Unit = {
            if (order.goods == null) {
                order.goods = goods
            }
            BargainRouter.startBargainCreation(buffActivity, 0, order, goods.iconUrl, goods.name)
        }
        return onCancel to onConfirm
    }

}
