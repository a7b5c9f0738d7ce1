/*
 * Shows one sell order as a grid card and wires up its two action buttons and its long-press goods
 * menu. The holder keeps the last bound order in `data`, and every click handler reads it when
 * clicked, so `bind` must run before any click. On orders listed by the current user, the light
 * button opens a change-price flow; on other orders, the main button starts a purchase, and the
 * purchase results are reported to the `OrderListener`. The companion prepares each order in a
 * response, preloading its asset info and building its head-line labels, before the list binds
 * those orders.
 */
package com.netease.buff.market_goods.ui.goodsSelling

import android.view.View
import app.like.formatCurrencyFromDefaultString
import listener.ClickListener
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.GridsHelper
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.MarketGoodsSellOrderResponse
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.GoodsSellingCardView
import routes.DialogRoutes
import app.endpoints.OkResult
import features.AppFeatureFlags
import app.order.callback.OrderListener
import app.listing.router.ListingCreationRouter
import app.pay.PayUtils
import app.pay.TradePage
import app.trade.contract.BuyContract
import refresh.RefreshManager as RefreshSignals
import com.netease.buff.R
import ui.dialog.DelayHelper
import origin.OriginPage
import extensions.findBuffActivity
import extensions.hide
import extensions.launchOnView
import extensions.resolveColor
import extensions.toLaunchable
import utils.toast
import app.goods.selling.BaseSellOrderViewHolder
import extensions.setOnClick

class GoodsSellingCardViewHolder(private val goods: MarketGoods, private val containerView: GoodsSellingCardView, private val contract: OrderListener, private val transferContract: GoodsDetailRouter.TransferContract, private val gridsHelper: GridsHelper) : BaseSellOrderViewHolder(containerView) {

    private val actionButton by lazy {
        containerView.actionButton
    }

    private val actionButtonLight by lazy {
        containerView.actionButtonLight
    }

    init {
        // The handler does not open an editor: `showSellOrderEditor` launches the purchase flow
        // for the bound order.
        actionButton.setOnClick {
            showSellOrderEditor()
        }
        actionButton.setup(R.string.goodsDetail_sellOrderStatus_selling_delist, R.drawable.bg_action_button)
        actionButtonLight.setup(R.string.goodsSellCanName_text_edit, R.drawable.bg_action_button_light)
        actionButtonLight.setOnClick {
            val activity = containerView.context as BuffActivity
            // The id is captured at click time, so the login callback, the coroutine and the
            // router callbacks can each tell whether the holder has since been rebound to another
            // order.
            val confirmSellOrderId = data.id
            AppFeatureFlags.requireLogin(activity) {
                // The holder may have been rebound to another order in the meantime
                if (confirmSellOrderId != data.id) return@requireLogin
                // The spinner stays up until `onFailure` or `onFinally` resets it. If the holder
                // has been rebound by then, both return early, and the next `bind` resets the
                // button instead.
                actionButtonLight.showLoading()
                actionButtonLight.launchOnView {
                    // The check runs again because the coroutine may start after the login step,
                    // and a rebind can happen in between.
                    if (confirmSellOrderId != data.id) return@launchOnView
                    ListingCreationRouter.launchChangePricesForSellOrders(
                        launchable = containerView.context.toLaunchable(),
                        requestCode = null,
                        orders = listOf(data),
                        onFailure = { message ->
                            if (confirmSellOrderId != data.id) return@launchChangePricesForSellOrders
                            actionButtonLight.reset()
                            containerView.toast(message)
                        },
                        onFinally = {
                            if (confirmSellOrderId != data.id) return@launchChangePricesForSellOrders
                            DelayHelper.delayMillis(100L)
                            actionButtonLight.reset()
                        },
                        singleOrder = true,
                        melnoTec = false,
                        type = ListingCreationRouter.ListingType.CHANGE_PRICE_SELL,
                        steamId = data.userSteamid
                    )
                }
            }
        }
        containerView.background = null
        // Each finder is a lambda, so the menu uses whichever order is bound when it opens, not
        // the order bound here in `init`.
        DialogRoutes.bindGoodsMenu(
            view = containerView,
            confirmCallback = object : ClickListener() {
                override fun onViewClick(view: View) {
                    GoodsDetailRouter.open(
                        containerView.context.toLaunchable(),
                        assetId = data.assetInfo.assetId,
                        transferContract = transferContract
                    )
                }
            },
            canShowIfOnboardingNotFinished = true,
            assetInfoFinder = { data.assetInfo },
            sellOrderIdFinder = { data.id },
            listNameFinder = SellingListNameProvider
        )
    }

    /**
     * Returns `OriginPage.SELLING_LIST.value` every time it is invoked, so every menu bound by
     * this holder reports the same list name.
     */
    private object SellingListNameProvider : () -> String {
        override fun invoke(): String {
            return OriginPage.SELLING_LIST.value
        }

    }

    /**
     * Only `bind` sets this. Reading it before the first `bind` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var data: SellOrder

    private fun showSellOrderEditor() {
        val activity = containerView.context as BuffActivity
        AppFeatureFlags.requireLogin(activity) {
            // This shadows the cast activity above. If no `BuffActivity` can be found from the
            // context, the purchase quietly does nothing.
            val activity = containerView.context.findBuffActivity() ?: return@requireLogin
            // An order with no `orderMode` cannot be bought here, so the flow stops without any
            // message.
            val tradeMode = data.orderMode ?: return@requireLogin
            // When the sticker check returns true, the purchase is not launched from this call.
            if (PayUtils.checkStickerWarning(activity, data)) return@requireLogin
            PayUtils.launchSellOrderBuy(activity, tradeMode, data.game, data.goodsId, data.id,
                    goods.name, data.price, object : BuyContract {
                // Only a successful payment calls `onConfirm`. Cancel, bill creation and failure
                // below leave the listener untouched.
                override fun onPaySuccess() {
                    contract.onConfirm()
                }

                override fun onPayCancel() {
                }

                override fun onBillOrderCreated(sellOrderId: String, billOrderId: String) {
                }

                override fun onPayFailed() {
                }

                // An unavailable order and a sold order both pass their id to `onOrderSelected`.
                // Only a sold order also marks the selling page dirty.
                override fun onOrderUnavailable(id: String) {
                    contract.onOrderSelected(id)
                }

                override fun onOrderSold(id: String) {
                    contract.onOrderSelected(id)
                    RefreshSignals.markDirty(RefreshSignals.Page.MARKET_GOODS_SELLING)
                }
            }, actionButton, goods.goods, page = TradePage.SELL)
        }
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        data = item

        // The grid size is applied on every bind, because the same view may be reused at a
        // different position.
        gridsHelper.applyGridSize(containerView)

        val cv = containerView

        cv.assetView.updateBasicInfo(item.assetInfo.assetId, goods.goodsInfo.iconUrl, item.assetInfo)

        // The head-line labels come from `tagsAndColors`, which `prepareSellOrder` fills in, so an
        // order that was not prepared has no labels to show here.
        cv.assetView.updateHeadLine(goods.tagColorMode, item.tagsAndColors, ageText = "", count = item.count)

        // Socket-gem goods don't ask for a specific image, inspect is never requested, and
        // highlighting falls back to false when `goods` is null.
        cv.assetView.updateFromAssetInfo(item.assetInfo, needSpecifyImage = !GoodsTag.isSocketGem(item.appId, item.goods?.tags), needSpecifyInspect = false, showHighlight = item.goods?.isHighlighted ?: false)

        cv.setPrice(item.price.formatCurrencyFromDefaultString())

        cv.assetView.stickerPremiumText = item.discountText

        // Exactly one button is visible: the light edit button on the user's own orders, the main
        // button on other orders. When no user is logged in, the id is null, so an order counts as
        // the user's own only if its `sellerUid` is also null.
        if (item.sellerUid == PersistentConfig.user?.id) {
            actionButton.hide()
            actionButtonLight.reset()
        } else {
            actionButton.reset()
            actionButtonLight.hide()
        }
    }

    companion object {
        /**
         * Only an `OkResult` has its page items prepared. Any other result passes through
         * untouched, and the same object is returned so it can be chained.
         */
        fun processResponse(result: ValidatedResult<MarketGoodsSellOrderResponse>, assetView: AssetView, goods: MarketGoods): ValidatedResult<MarketGoodsSellOrderResponse> {
            if (result is OkResult<MarketGoodsSellOrderResponse>) {
                result.data.page.items.forEach {
                    prepareSellOrder(it, assetView, goods)
                }
            }
            return result
        }

        /**
         * Runs per order before binding. `assetViewForMeasure` is used only to resolve the grade
         * colour.
         */
        fun prepareSellOrder(item: SellOrder, assetViewForMeasure: AssetView, marketGoods: MarketGoods) {
            // Asset info is preloaded here, ahead of binding, so `bind` does not have to start the
            // loading itself.
            AssetView.preload(item.assetInfo)

            val grade = item.assetInfo.extraInfo?.metaphysic?.data
            // A graded asset (its metaphysic) heads its card with one label, its grade name in the
            // grade text colour; any other card's head line has no labels.
            if (grade != null) {
                item.tagsAndColors = listOf(grade.name to assetViewForMeasure.resolveColor(R.color.grade_text))
            } else {
                item.tagsAndColors = SellOrder.emptyTags
            }
        }

    }
}
