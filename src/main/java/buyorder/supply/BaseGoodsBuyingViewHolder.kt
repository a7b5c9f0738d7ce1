/*
 * Shows one buy order in a recycled list row and wires its two buttons to change the price, to
 * pass the order to BuyOrderCanceler, or to supply the order. Subclasses draw the row in bindItem
 * and choose which setup methods to call. The supply path runs in this order: the subclass loads
 * the goods, a low bid may need confirming, then preview requests for the backpack and for each
 * Steam account decide whether to open the supply screen directly, offer a choice, or explain why
 * nothing can be supplied. The row can be rebound while these coroutines or dialogs wait, so each
 * later step compares the captured order id with the one now bound.
 */
package buyorder.supply

import app.account.AccountStore
import orderaction.BuyOrderCanceler
import androidx.recyclerview.widget.RecyclerView
import app.order.callback.OrderListener
import app.paging.PagingItemBinder
import app.endpoints.OkResult
import app.listing.router.BuyOrderRouter
import com.netease.buff.buyOrder.network.response.MarketBuyOrderSupplyPreviewResponse
import com.netease.buff.buyOrder.ui.supply.MarketGoodsSupplyActivity
import com.netease.buff.buyOrder.view.GoodsItemFullWidthBuyingCompactView
import base.BaseActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.theme.ThemeButton
import preview.SupplyPreviewResult
import extensions.formatPrice
import extensions.setOnClick
import request.BuyOrderSupplyPreviewRequest
import res.ButtonRes
import res.Res
import ui.dialog.DialogBuilderHelper
import ui.dialog.DelayHelper as UiDelay
import util.asyncInScope
import util.ceilToInt
import extensions.exhaustive
import util.toCoreActivity
import extensions.formatString
import util.getString
import util.launchInHolder
import util.launchInView
import util.launchable
import util.runInScope
import util.showToast
import extensions.toDoubleOrDefault
import java.util.Locale
import kotlin.math.max

abstract class BaseGoodsBuyingViewHolder(
    private val containerView: GoodsItemFullWidthBuyingCompactView,
    private val contract: OrderListener
) : RecyclerView.ViewHolder(containerView), PagingItemBinder<BuyOrder> {

    /**
     * Set only by bind; reading it before the first bind throws. Click handlers capture it at
     * click time and later compare ids to detect that the row was rebound.
     */
    lateinit var data: BuyOrder

    private val primaryButton: ThemeButton = containerView.binding.primaryThemeButton
    private val lightButton: ThemeButton = containerView.binding.lightThemeButton

    /**
     * Computed once in init so every label fits either button. For example, a label measuring 87.2
     * px rounds up to 88, and with 24 px padding on each side the width becomes 136.
     */
    var maxButtonWidth = 0
        private set

    init {
        // 按最长的按钮文案统一按钮宽度
        val labels = listOf(
            getString(Res.sizingLabelPrimary),
            getString(Res.sizingLabelSecondary),
            getString(Res.sizingLabelTertiary)
        ).map { it.uppercase(Locale.getDefault()) }
        // Each button is measured with its own paint and padding, because the two buttons may
        // differ in text size or padding.
        for (button in listOf(primaryButton.progressButton, lightButton.progressButton)) {
            val paint = button.paint
            val horizontalPadding = button.paddingLeft + button.paddingRight
            for (label in labels) {
                maxButtonWidth = max(maxButtonWidth, paint.measureText(label).ceilToInt() + horizontalPadding)
            }
        }
    }

    // 供货
    private val onSupplyClick: () -> Unit = {
        val buyOrder = this.data
        containerView.launchInView {
            // When the subclass returns no goods, the click ends with no feedback.
            val goods = getBuyOrderMarketGoods() ?: return@launchInView
            // The goods lookup can suspend, so the row may now show another order; acting then
            // would supply the wrong one.
            if (buyOrder.id != data.id) {
                return@launchInView
            }
            val price = buyOrder.price.toDoubleOrDefault(0.0)
            // When there is no lowest sell price (parsed as 0), the reference price is used
            // instead, both for the check and in the warning text.
            var marketPrice = goods.sellMinPrice.toDoubleOrDefault(0.0)
            val referencePrice = goods.sellRefPrice.toDoubleOrDefault(0.0)
            if (marketPrice == 0.0) {
                marketPrice = referencePrice
            }
            // 求购价低于市场价一半时需要用户确认
            if (price == 0.0 || marketPrice == 0.0 || !(price < marketPrice / 2) || !(marketPrice > 2.0)) {
                supply(buyOrder, goods)
                return@launchInView
            }
            val message = formatString(Res.lowPriceWarning, formatPrice(marketPrice))
            DialogBuilderHelper.builder(containerView.context)
                .setMessage(message)
                .setPositiveButton(Res.confirm) { _, _ ->
                    if (buyOrder.id != data.id) {
                        containerView.showToast(getString(Res.orderChangedHint))
                        return@setPositiveButton
                    }
                    supply(buyOrder, goods)
                }
                .setNegativeButton(Res.cancel, null)
                .setCancelable(false)
                .show()
        }
    }

    private val onSupplyOptionsClick: () -> Unit = {
        val buyOrder = this.data
        val activity = itemView.context.toCoreActivity()!!
        val lightButton = lightButton
        val isSameOrder = { buyOrder.id == this.data.id }
        val showMessage = { text: String ->
            BaseActivity.toast(itemView.context, text, 1)
        }
        BuyOrderCanceler.cancel(activity, buyOrder, lightButton, isSameOrder, showMessage, containerView.context, onSuccess = {
            contract.onConfirm()
        })
    }

    // 改价
    private val onChangePriceClick: () -> Unit = {
        val buyOrder = this.data
        BuyOrderRouter.startBuyOrder(containerView.context.launchable(), buyOrder.goodsId, buyOrder.game, buyOrder.specificInfo, mode = BuyOrderRouter.Mode.CHANGE_PRICE, order = buyOrder)
    }

    /**
     * The item is stored before bindItem runs, so the setup methods and click handlers see the new
     * order.
     */
    override fun bind(dataPosition: Int, item: BuyOrder) {
        this.data = item
        bindItem(dataPosition, item)
    }

    /**
     * 绘制界面
     */
    abstract fun bindItem(position: Int, item: BuyOrder)

    /**
     * 配置浅色按钮
     */
    protected fun setupLightButton() {
        lightButton.progressButton.apply {
            // Assigning layoutParams back to itself makes the view apply the changed width,
            // because the setter requests a new layout.
            layoutParams.width = maxButtonWidth
            layoutParams = layoutParams
        }

        with(lightButton) {
            setTextAndStyle(Res.lightButtonLabel, ButtonRes.lightButtonStyle)
            // Called on every setup because the row is recycled and a supply attempt may have left
            // the button loading.
            reset()
            setOnClick(onSupplyOptionsClick)
        }
    }

    /**
     * 改价
     */
    protected fun setupPrimaryButton() {
        primaryButton.progressButton.apply {
            layoutParams.width = maxButtonWidth
            layoutParams = layoutParams
        }

        with(primaryButton) {
            setTextAndStyle(Res.changePriceLabel, ButtonRes.changePriceStyle)
            reset()
            setOnClick(onChangePriceClick)
        }
    }

    /**
     * 开始发货
     */
    protected fun setupPrimaryButtonAdjust() {
        primaryButton.progressButton.apply {
            layoutParams.width = maxButtonWidth
            layoutParams = layoutParams
        }

        with(primaryButton) {
            setTextAndStyle(Res.supplyLabel, ButtonRes.supplyStyle)
            reset()
            setOnClick(onSupplyClick)
        }
    }

    /**
     * A null result stops the supply click.
     */
    abstract suspend fun getBuyOrderMarketGoods(): MarketGoods?

    private fun showSupplyPreviewDialog(buyOrder: BuyOrder, goods: MarketGoods, backpackPreviewResponse: MarketBuyOrderSupplyPreviewResponse.Data, inventoryPreviewResponse: MarketBuyOrderSupplyPreviewResponse.Data, initInventorySteamId: String?) {
        // The button is reset before the choice is shown, since the user may dismiss the
        // cancelable dialog. Each label shows its item count, and tapping index "which" runs the
        // matching launch.
        primaryButton.reset()
        val launchable = containerView.context.launchable()
        val choices = listOf(
            formatString(Res.supplyFromBackpackOption, backpackPreviewResponse.items.size) to {
                MarketGoodsSupplyActivity.launch(launchable, goods, buyOrder, backpackPreviewResponse, isInventoryMode = false, initInventorySteamId = initInventorySteamId)
            },
            formatString(Res.supplyFromInventoryOption, inventoryPreviewResponse.items.size) to {
                MarketGoodsSupplyActivity.launch(launchable, goods, buyOrder, inventoryPreviewResponse, isInventoryMode = true, initInventorySteamId = initInventorySteamId)
            }
        )
        DialogBuilderHelper.builder(containerView.context)
            .setTitle(Res.supplyChoiceTitle)
            .setItems(choices.map { it.first }.toTypedArray()) { _, which -> choices[which].second() }
            .setCancelable(true)
            .show()
    }

    /**
     * 供货
     */
    private fun supply(buyOrder: BuyOrder, goods: MarketGoods) {
        // The loading state ends through reset or complete in each outcome below. The early return
        // for a rebound row does not end it.
        primaryButton.showLoading()

        val steamIdStates = LinkedHashMap<String, Boolean>()
        val steamAccounts = AccountStore.steamAccounts()
        for (info in steamAccounts) {
            steamIdStates[info.steamId] = false
        }

        launchInHolder {
            val errorMessages = mutableListOf<String>()
            // The backpack preview sends manualMode false and no Steam id. Inventory previews run
            // one account at a time, because each supplyPreview awaits its request.
            val backpackPreview = supplyPreview(buyOrder, false, null)
            if (backpackPreview.message.isNotEmpty()) {
                errorMessages.add(backpackPreview.message)
            }
            val inventoryPreviews = steamAccounts.map { info ->
                supplyPreview(buyOrder, true, info.steamId)
            }
            // Only the first account with items is offered, but error messages are gathered from
            // every preview.
            val inventoryPreviewWithData = inventoryPreviews.firstOrNull { it.data.items.isNotEmpty() }
            errorMessages.addAll(inventoryPreviews.map { it.message }.filter { it.isNotEmpty() })

            // True when any inventory preview failed in a way classed as pending by supplyPreview.
            val hasSupplyResult = inventoryPreviews.any { it.isPending }

            // Only when every preview failed is there nothing to open.
            val allPreviewsFailed = !backpackPreview.success && inventoryPreviews.none { it.success }

            // Checked after all network calls finish, because the row may have been rebound
            // meanwhile.
            if (buyOrder.id != this@BaseGoodsBuyingViewHolder.data.id) {
                // 订单数据已经发生变化，丢弃接下来的处理
                return@launchInHolder
            }

            if (allPreviewsFailed) {
                // 所有预览均失败
                if (errorMessages.isNotEmpty()) {
                    // Only the first error is shown, with backpack errors ahead of account errors.
                    BaseActivity.toast(containerView.context, errorMessages.first(), 1)
                }
                if (this@BaseGoodsBuyingViewHolder.data.id == buyOrder.id) {
                    // 订单仍旧存在
                    primaryButton.complete()
                }
            } else {
                // A partial success still shows the first error, then goes on with whatever data
                // arrived.
                if (errorMessages.isNotEmpty()) {
                    BaseActivity.toast(containerView.context, errorMessages.first(), 1)
                }

                // Backpack items only opens the backpack screen, items in both opens a choice,
                // inventory items only opens that account's screen, and neither explains why.
                if (backpackPreview.data.items.isNotEmpty()) {
                    if (inventoryPreviewWithData == null) {
                        // 只有背包有可供货物品，直接进入发货界面
                        MarketGoodsSupplyActivity.launch(containerView.context.launchable(), goods, buyOrder, backpackPreview.data, isInventoryMode = false, initInventorySteamId = null)
                        // The button stays loading for 700 ms after launching and is reset only if
                        // the row still shows this order.
                        UiDelay.delay(700L)
                        if (this@BaseGoodsBuyingViewHolder.data.id == buyOrder.id) {
                            // 订单仍旧存在
                            primaryButton.reset()
                        }
                    } else {
                        // 如果找到了有货的库存，弹出选择面板
                        val backpackPreviewResponse = backpackPreview.data
                        showSupplyPreviewDialog(buyOrder, goods, backpackPreviewResponse, inventoryPreviewWithData.data, inventoryPreviewWithData.steamId)
                    }
                } else {
                    if (inventoryPreviewWithData == null) {
                        // 啥数据都没有
                        primaryButton.reset()
                        DialogBuilderHelper.builder(itemView.context)
                            .setMessageRes(
                                when {
                                    // The cases are checked in order, so a pending backpack
                                    // together with a pending inventory gives the combined message
                                    // before either single one.
                                    backpackPreview.isPending && hasSupplyResult -> Res.noItemsBothPending
                                    backpackPreview.isPending -> Res.noItemsBackpackPending
                                    hasSupplyResult -> Res.noItemsInventoryPending
                                    else -> Res.noItemsToSupply
                                }
                            )
                            .setNegativeButton(Res.close, null)
                            .show()
                    } else {
                        // 库存有可供货物品，进入发货界面
                        MarketGoodsSupplyActivity.launch(containerView.context.launchable(), goods, buyOrder, inventoryPreviewWithData.data, isInventoryMode = true, initInventorySteamId = inventoryPreviewWithData.steamId)
                        UiDelay.delay(700L)
                        if (this@BaseGoodsBuyingViewHolder.data.id == buyOrder.id) {
                            // 订单仍旧存在
                            primaryButton.reset()
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns one preview call into a SupplyPreviewResult. Any MessageResult gives success false
     * with empty data, so callers can read items without null checks. Business codes "Action
     * Forbidden" and "BuyOrder Supply Punishing" are not pending and have no message. "Seller
     * Punished" is not pending but keeps its message. Other business codes are pending with their
     * message, and other MessageResult kinds are pending with no message. An OkResult gives
     * success with the returned data and is not pending.
     */
    private suspend fun supplyPreview(buyOrder: BuyOrder, manualMode: Boolean, steamId: String?): SupplyPreviewResult {
        return runInScope {
            val result = asyncInScope {
                // Sends the order's game and id with manualMode and steamId. The other arguments
                // are fixed for every call.
                val api = BuyOrderSupplyPreviewRequest(buyOrder.game, buyOrder.id, manualMode, false, steamId, true)
                api.call()
            }.await()
            when (result) {
                is MessageResult -> {
                    var message = ""
                    val isPending = when (result) {
                        is MessageResult.BusinessError -> {
                            when (result.code) {
                                "Action Forbidden", "BuyOrder Supply Punishing" -> false
                                "Seller Punished" -> {
                                    message = result.message
                                    false
                                }
                                else -> {
                                    message = result.message
                                    true
                                }
                            }.exhaustive
                        }
                        else -> {
                            message = ""
                            true
                        }
                    }
                    SupplyPreviewResult(false, message, steamId, MarketBuyOrderSupplyPreviewResponse.emptyData(), isPending)
                }

                is OkResult -> {
                    SupplyPreviewResult(success = true, steamId = steamId, data = result.data.data, isPending = false)
                }
            }
        }
    }

}
