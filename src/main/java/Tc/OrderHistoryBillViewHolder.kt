/*
 * Binds one bill entry of an order-history page: a price header, a collapsible block of order,
 * coupon and goods details, and a type section shown either inline or in a top header. render
 * picks the layout from the item's showPrice flag, binds the price itself, and hands most other
 * rows to OrderHistoryActions. The expand flag is shared by both click areas and by render. The
 * price views' layout colors and text size are captured at construction so bindPrice can restore
 * them.
 */
package Tc

import android.content.Intent
import android.util.TypedValue
import app.like.formatDualCurrenciesFromDefault
import app.like.formatDualCurrenciesFromDefaultString
import app.listing.router.OrderDetailNavigator
import app.order.manualconfirm.ManualConfirmAction
import app.paging.PagingViewHolder
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.databinding.ItemOrderHistoryBillBinding
import extensions.exhaustive
import extensions.hide
import extensions.onClick
import extensions.resolveColor
import extensions.show
import extensions.toDoubleOrDefault
import kotlin.math.max
import launcher.ResultLauncher
import order.OrderDescriptor
import trade.TradeType

class OrderHistoryBillViewHolder(
    private val activity: BuffActivity,
    private val viewModel: OrderHistoryDetailViewModel,
    private val contentBinding: ItemOrderHistoryBillBinding,
    private val couponLauncher: ResultLauncher<Intent>
) : PagingViewHolder<ManualConfirmAction>(contentBinding.root) {

    /**
     * Read from the view model on first use and then reused for the holder's lifetime. The price
     * branch and the mode actions go by its mode, not by viewModel.orderType.
     */
    private val state by lazy {
        viewModel.args
    }

    /**
     * Held per holder, not per item: render never resets it, so it carries over when the holder
     * binds another item.
     */
    private var expanded: Boolean = false

    /**
     * Captured before any bind changes them, so the non-success SELL branch can undo the colors
     * and size set for a SUCCESS item bound earlier.
     */
    private val defaultPriceLabelColors = contentBinding.priceLabel.textColors
    private val defaultPriceValueColors = contentBinding.priceValue.textColors
    private val defaultPriceValueSize = contentBinding.priceValue.textSize

    init {
        // Both click areas flip the same flag, so either one toggles between collapsed and
        // expanded.
        contentBinding.shrinkClickArea.onClick {
            expanded = !expanded
            updateExpandLayout(expanded)
        }

        contentBinding.expandClickArea.onClick {
            expanded = !expanded
            updateExpandLayout(expanded)
        }
    }

    override fun render(position: Int, item: ManualConfirmAction) {
        // Only BillOrderAction items are accepted; any other subtype fails this cast.
        val data = (item as ManualConfirmAction.BillOrderAction).billOrder
        val orderType = viewModel.orderType
        contentBinding.root.show()
        // With a price shown, the details follow the expand flag and the type sits inline. Without
        // it, the details stay open and the top header is used instead.
        if (data.showPrice) {
            contentBinding.topperContainer.hide()
            updateExpandLayout(expanded)
            bindPrice(data)
            updateExpandLayout(expanded)
            bindTypeSection(true, data, orderType)
        } else {
            showCollapsedLayout()
            bindTypeSection(false, data, orderType)
        }

        OrderHistoryActions.bindOrderInfo(
            contentBinding.createdTimeLabel,
            contentBinding.createdTime,
            contentBinding.orderNumberLabel,
            contentBinding.orderNumber,
            contentBinding.paymentLabel,
            contentBinding.payment,
            contentBinding.statusLabel,
            contentBinding.status,
            contentBinding.remarkLabel,
            contentBinding.remark,
            activity,
            data,
            orderType
        )
        // The buyer flag passed here is true only when orderType is BUY.
        OrderHistoryActions.bindCouponInfo(
            activity,
            data,
            orderType == OrderDetailNavigator.Mode.BUY,
            viewModel.coupons,
            viewModel.feeDiscountCouponId,
            couponLauncher,
            contentBinding.totalLabel,
            contentBinding.total,
            contentBinding.feeLabel,
            contentBinding.fee,
            contentBinding.couponLabel,
            contentBinding.coupon,
            contentBinding.discountLabel,
            contentBinding.discount,
            contentBinding.incomeLabel,
            contentBinding.income,
            contentBinding.couponEntry,
            contentBinding.balanceLabel,
            contentBinding.balance
        )
        OrderHistoryActions.bindGoods(data, contentBinding.goodsDetails, orderType)
        OrderHistoryActions.bindModeActions(data, state.mode, activity)
    }

    /**
     * Forces the details open with no way to collapse. The click areas stay disabled until
     * updateExpandLayout runs again, which makes both clickable.
     */
    private fun showCollapsedLayout() {
        contentBinding.shrinkClickArea.hide()
        contentBinding.expandContainer.show()
        contentBinding.shrink.hide()
        contentBinding.expandClickArea.isClickable = false
        contentBinding.shrinkClickArea.isClickable = false
    }

    /**
     * Afterwards exactly one of expandContainer and shrinkClickArea is visible. The shrink view
     * and both click areas are enabled in either state.
     */
    private fun updateExpandLayout(expand: Boolean) {
        if (expand) {
            contentBinding.shrinkClickArea.hide()
            contentBinding.expandContainer.show()
        } else {
            contentBinding.expandContainer.hide()
            contentBinding.shrinkClickArea.show()
        }

        contentBinding.shrink.show()
        contentBinding.expandClickArea.isClickable = true
        contentBinding.shrinkClickArea.isClickable = true
    }

    private fun bindPrice(data: BillOrder) {
        // Modes other than BUY and SELL leave the price views as they were.
        when (state.mode) {
            OrderDetailNavigator.Mode.BUY -> {
                contentBinding.priceLabel.setText(BuyOrder.resolveText(R.string.orderPayAmountText))
                // When a coupon applies, the price before the coupon is shown rather than
                // data.price.
                if (data.couponInfo != null) {
                    contentBinding.priceValue.setText(data.couponInfo?.originalPrice?.let { formatDualCurrenciesFromDefaultString(it) })
                } else {
                    contentBinding.priceValue.text = data.price.let { formatDualCurrenciesFromDefaultString(it) }
                }
            }

            OrderDetailNavigator.Mode.SELL -> {
                // 按交易类型计算到手金额，差值最低为 0
                val price = when (data.goods?.useNetIncome) {
                    true -> {
                        val freeze = if (data.tradeType == TradeType.BUY_ORDER.value) {
                            max(0.0, data.price.toDoubleOrDefault(0.0) - data.deduction.toDoubleOrDefault(0.0))
                        } else {
                            data.netIncome
                        }
                        freeze.exhaustive()
                    }

                    else -> max(0.0, data.price.toDoubleOrDefault(0.0) - data.deduction.toDoubleOrDefault(0.0))
                }

                // Color and text size are set only for SUCCESS. The other branch restores the
                // layout's color and text size and changes the label text.
                if (data.status == OrderDescriptor.SUCCESS) {
                    contentBinding.priceLabel.setTextColor(activity.resolveColor(R.color.order_success_text))
                    contentBinding.priceValue.setTextColor(activity.resolveColor(R.color.order_success_text))
                    // This setter takes sp. The restore below uses pixels because the saved size
                    // came from the textSize getter, which returns pixels.
                    contentBinding.priceValue.textSize = 17F
                    contentBinding.priceLabel.text = BuyOrder.resolveText(R.string.orderIncomeReceivedText)
                } else {
                    contentBinding.priceLabel.setTextColor(defaultPriceLabelColors)
                    contentBinding.priceValue.setTextColor(defaultPriceValueColors)
                    contentBinding.priceValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultPriceValueSize)
                    contentBinding.priceLabel.setText(R.string.orderIncomeText)
                }
                contentBinding.priceValue.text = price.let { formatDualCurrenciesFromDefault(it) }
            }

            else -> {}
        }
    }

    /**
     * A true argument shows the inline type row and hides the topper. False shows the topper with
     * header, type text and reason, and hides the inline row.
     */
    private fun bindTypeSection(hide: Boolean, data: BillOrder, orderType: OrderDetailNavigator.Mode) {
        if (hide) {
            contentBinding.type.show()
            contentBinding.typeValue.show()
            OrderHistoryActions.bindTypeText(orderType, textView = contentBinding.typeValue)
            contentBinding.topperContainer.hide()
        } else {
            contentBinding.topperContainer.show()
            contentBinding.type.hide()
            contentBinding.typeValue.hide()
            OrderHistoryActions.bindTopper(data, activity, orderType, contentBinding.orderHeader)
            OrderHistoryActions.bindTypeText(orderType, textView = contentBinding.topTypeValue)
            OrderHistoryActions.bindReason(data, contentBinding.reason, contentBinding.reasonValue, divider = contentBinding.dividerTop)
        }
    }
}
