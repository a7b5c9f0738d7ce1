package app.goodsdetail

import android.content.Context
import android.widget.ScrollView
import app.endpoints.OkResult
import app.listing.router.ListingCreationRouter
import app.pay.PayUtils
import app.pay.TradePage
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.GoodsDetailPageBinding
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.sell.ListingResultInfo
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
class GoodsDetailViewHolder(private val buffActivity: BuffActivity, scrollView: ScrollView) {

    val activity: BuffActivity get() = buffActivity

    val context: Context get() = buffActivity

    val binding: GoodsDetailPageBinding = GoodsDetailPageBinding.bind(scrollView)

    val bottomBarController = BottomBarController(this)

    /** The item shown; set by [bind]. */
    lateinit var item: GoodsDetailItem
        private set

    /** Set once the shown order is taken off sale here, so its owner actions go away. */
    private var cancelled = false

    init {
        binding.primaryThemeButton.setOnClickListener { onRepriceClick() }
        binding.bottomBar.buyButton.setOnClickListener { onBuyClick() }
        binding.bottomBar.bargainButton.setOnClickListener { onBargainClick() }
        binding.bottomBar.rentButton.setOnClickListener { onRentClick() }
        binding.bottomBar.cancelButton.setOnClickListener { onCancelClick() }
    }

    /** Shows [item]: its picture, name, wear and price, and the actions the bottom bar offers for it. */
    fun bind(item: GoodsDetailItem) {
        this.item = item
        cancelled = false
        val goods = goods()
        binding.icon.loadImage(goods?.iconUrl, game = item.ownerName)
        binding.name.text = goods?.name ?: ""
        binding.paintWear.text = item.assetInfo.paintWear ?: ""
        showPrice()
        bottomBarController.showBottomBar()
        if (goods == null) loadGoods(item)
    }

    /** Orders that came without their goods fetch them, for the name and picture and the actions that need them. */
    private fun loadGoods(shown: GoodsDetailItem) {
        buffActivity.launchOnUI {
            val result = loadSellOrderGoodsFetcher(null, shown)
            if (result is OkResult) {
                shown.goods = result.data.goods.goods
                if (shown === item) bind(shown)
            }
        }
    }

    private fun showPrice() {
        binding.price.text = item.sellOrder?.priceText ?: item.price ?: ""
    }

    private fun goods(): Goods? = item.goods ?: item.sellOrder?.goods

    /** The bar has just been shown: offers the buttons that fit the shown order. */
    fun onBottomBarChanged() {
        val order = item.sellOrder
        val goods = goods()
        val mine = order?.isMine == true
        val bar = binding.bottomBar
        bar.buyButton.visibleIf(order != null && !mine && item.showBuyButton && order.isPurchasable)
        bar.bargainButton.visibleIf(order != null && !mine && goods != null && item.showBargainButton && order.isOnSale
            && (order.allowBargain == true || order.allowBargainChat == true))
        bar.rentButton.visibleIf(order != null && !mine && item.showRentButton && order.isRentAvailable && item.rentOrder != null)
        binding.primaryThemeButton.visibleIf(order != null && mine && !cancelled && item.showChangePriceButton && order.isOnSale)
        bar.cancelButton.visibleIf(order != null && mine && !cancelled && goods != null && item.showCancelOrderButton && order.isOnSale)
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
