/*
 * Header view for a goods bargains page, showing the goods item with a reprice button, the reserve
 * price line and an optional max bargain line. bindBargains fills everything at once, while
 * setBargainState and setMaxBargainPrice later update only their own line. All views come from one
 * binding that is inflated into this layout on first use. The private fields keep the last values
 * passed in.
 */
package com.netease.buff.bargain.ui.detail

import com.netease.buff.R
import origin.OriginPage
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.inSpans
import app.like.CurrencyFormatter
import app.like.formatDualCurrenciesFromDefaultString
import app.util.*
import extensions.appendSpan
import extensions.formatString
import extensions.hide
import extensions.setOnClick
import extensions.show
import extensions.toPriceDouble
import util.colorOf
import utils.stringOf
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.databinding.GoodsBargainsHeaderBinding
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.bargains.BargainingGoods
import remark.RemarkFormatter
import com.netease.ps.sly.candy.view.ProgressButton

class GoodsBargainsHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the first access adds the layout's views as children
     * of this view.
     */
    private val binding: GoodsBargainsHeaderBinding by lazy {
        GoodsBargainsHeaderBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * The goods item's action button, which bindGoods sets up as the reprice button.
     */
    val button: ProgressButton by lazy {
        binding.goodsItem.actionButton
    }

    private var reservePrice: String? = null

    private var maxBargainPrice: String? = null

    private var bargainEnable: Boolean = true

    init {
        // Full parent width and content height, unless the parent replaces these params.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The reserve price line's click runs onReserveClick, or does nothing when it is null.
     */
    fun bindBargains(bargains: BargainingGoods, bargainEnable: Boolean, reservePrice: String?, onRepriceClick: (() -> Unit)?,
                     onReserveClick: (() -> Unit)? = null) {
        this.bargainEnable = bargainEnable
        this.reservePrice = reservePrice
        bindGoods(bargains, onRepriceClick)
        bindReservePrice(bargainEnable, reservePrice)
        binding.reservedPrice.setOnClick { onReserveClick?.invoke() }
    }

    /** Shows whether bargaining is on and the reserve price again, e.g. after the seller changed them. */
    fun setBargainState(bargainEnable: Boolean, reservePrice: String?) {
        this.bargainEnable = bargainEnable
        this.reservePrice = reservePrice
        bindReservePrice(bargainEnable, reservePrice)
    }

    private fun bindReservePrice(bargainEnable: Boolean, reservePrice: String?) {
        // Bargaining off shows the disabled text whatever the price; with bargaining on, a null
        // price shows the empty text and any other price is shown in both currencies.
        if (bargainEnable) {
            reservePrice?.run {
                binding.reservedPrice.text = formatString(R.string.reserve_price_format,
                        CurrencyFormatter.formatDualCurrency(reservePrice.toPriceDouble()))
            } ?: run {
                binding.reservedPrice.text = stringOf(R.string.reserve_price_empty)
            }
        } else {
            binding.reservedPrice.text = stringOf(R.string.reserve_price_disabled)
        }
    }

    /**
     * A null price hides the line; otherwise the label and a space take the primary text color,
     * and the formatted price follows in the view's own color.
     */
    fun setMaxBargainPrice(maxBargainPrice: String?) {
        if (maxBargainPrice != null) {
            binding.maxBargain.show()
            binding.maxBargain.text = SpannableStringBuilder().apply {
                inSpans(ForegroundColorSpan(colorOf(R.color.primary_text))) {
                    appendSpan(stringOf(R.string.max_bargain_label))
                    appendSpan(" ")
                }
                appendSpan(maxBargainPrice.formatDualCurrenciesFromDefaultString())
            }
        } else {
            binding.maxBargain.hide()
        }
        this.maxBargainPrice = maxBargainPrice
    }

    private fun bindGoods(bargains: BargainingGoods, onRepriceClick: (() -> Unit)?) {
        binding.goodsItem.apply {
            // Prefers a non-blank icon URL from the asset's extra info over the goods icon; a
            // missing goods name shows as empty text.
            setIcon(bargains.assetInfo.extraInfo?.nonBlankIconUrl ?: bargains.goods?.iconUrl, bargains.appId, bargains.assetInfo)
            bindOwner(bargains.appId, bargains.goods?.stickers, bargains.goods?.gems)
            setName(bargains.goods?.name ?: "")
            // The button is set up even without a callback; a null onRepriceClick makes a click do
            // nothing.
            GoodsItemFullWidthView.setupActionButton(actionButton, stringOf(R.string.reprice)) { onRepriceClick?.invoke() }
            setPrice(CurrencyFormatter.formatDualCurrency(bargains.price.toPriceDouble()), colorOf(R.color.text_secondary), resources.getDimensionPixelSize(R.dimen.price_text_size))
            RemarkFormatter.run { bindRemark(bargains.appId, bargains.assetInfo.assetId, bargains.assetInfo.assetId.textColorOf(), bargains.assetInfo.assetId.backgroundOf()) }
            bindStatus(bargains.goods, bargains.assetInfo)
            // The one selectable GoodsDetailItem is marked fromBargain and is built from copies of
            // the asset info and goods, not from the bargain's own objects.
            bindMain(bargains.assetInfo, pageKey = bargains.id, enabled = true, originPage = OriginPage.STORE,
                    selectableAction = listOf(
                            GoodsDetailItem(bargains.goodsId, bargains.assetInfo.copy(), OriginPage.STORE,
                                    id = bargains.id, fromBargain = true, goods = bargains.goods?.copy()))
            )
        }
    }

}
