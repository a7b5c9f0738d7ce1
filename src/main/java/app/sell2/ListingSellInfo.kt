/*
 * Holds the pricing and bargaining values that a listing flow needs, copied from a SellPreviewInfo
 * by create, plus a reference-price label that is built lazily. create rejects previews that lack
 * goods or assetInfo.
 */
package app.sell2

import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import appcontext.AppContextHolder
import app.like.CurrencyFormatter
import com.netease.buff.R
import extensions.appendWithSpan
import extensions.toDoubleOrDefault
import com.netease.buff.market.model.FeeDiscountCouponInfo
import com.netease.buff.market.model.sell.SellPreviewInfo

data class ListingSellInfo(val sellReferencePrice: String = "",
                           val quickPrice: String = "",
                           var allowBargain: Boolean? = null,
                           var reservePrice: String? = null,
                           val minReservePrice: String? = null,
                           val originalFeeDiscountCouponInfo: FeeDiscountCouponInfo? = null,
                           val bargainChatId: String? = null,
                           val sellMinPrice: String? = null,
                           val buyMaxPrice: String? = null,
                           val itemWarningTip: String? = null //商品上架警告
) {

    /**
     * Exposed as the Lazy object itself, so callers read .value. The label is built from the
     * application resources on first read and then cached. A reference price that is 0.0 after
     * parsing (0.0 is also the default) shows the sell_navTitle string in place of an amount. The
     * caption is scaled to 0.77 and the value to 0.923 of the surrounding text size.
     */
    val priceText :Lazy<SpannableStringBuilder> = lazy {
        val context = AppContextHolder.get()
        val res = context.getResources()
        val sellReferencePrice = sellReferencePrice.toDoubleOrDefault(0.0)
        val builder=SpannableStringBuilder().apply {
            appendWithSpan(res.getString(R.string.sell_sugReferencePrice), RelativeSizeSpan(0.77f))
            appendWithSpan(" ")
            appendWithSpan(
                if (sellReferencePrice == 0.0) res.getString(R.string.sell_navTitle)
                else CurrencyFormatter.formatDualCurrency(sellReferencePrice, defaultColor = res.getColor(R.color.price_text)),
                RelativeSizeSpan(0.923f)
            )
        }

        return@lazy builder
    }

    companion object {
        fun create(info: SellPreviewInfo, bargainChatId: String?): ListingSellInfo {
            // This is only a guard: goods and assetInfo are not copied into the result.
            if (info.goods == null || info.assetInfo == null) {
                throw IllegalArgumentException("lack of goods/assetInfo")
            }
            return ListingSellInfo(

                    info.sellReferencePrice, info.quickPrice, info.sellOrder?.allowBargain,
                    info.reservePrice, info.minReservePrice, info.sellOrder?.getFeeDiscountCouponInfo(),
                    bargainChatId,info.sellMinPrice, info.buyMaxPrice
                    ,info.itemWarningTip
            )
        }
    }
}
