/*
 * Bundles one sellable asset's goods, asset, grouping, prices, bargaining settings and preview
 * state into a single value, built from a SellPreviewInfo by create. create fails fast when goods
 * or assetInfo is missing, then derives the preview state and its text with
 * ListingPreviewStatus.from for the given listing mode. Two derived values hang off each instance:
 * the reference-price label, computed lazily on first read, and the tag labels, which exist only
 * after buildTags has been called with an AssetView used for measuring.
 */
package app.sell2

import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import appcontext.AppContextHolder
import app.listing.router.ListingCreationRouter
import app.like.CurrencyFormatter
import com.netease.buff.R
import extensions.appendWithSpan
import extensions.toDoubleOrDefault
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.FeeDiscountCouponInfo
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.sell.SellPreviewInfo
import com.netease.buff.market.model.sell.SellingItemGroupData
import com.netease.buff.market.view.goodsList.AssetView

data class SellInfo(val goods: MarketGoods,
                    val assetInfo: AssetInfo,
                    val groupKey: String,
                    val groupKeyData: SellingItemGroupData?,
                    val sellReferencePrice: String,
                    val quickPrice: String,
                    val sellOrder: SellOrder?,
                    var allowBargain: Boolean?,
                    var reservePrice: String?,
                    val minReservePrice: String?,
                    val originalFeeDiscountCouponInfo: FeeDiscountCouponInfo?,
                    val bargainChatId: String?,
                    val sellMinPrice: String?,
                    val buyMaxPrice: String?,
                    val itemWarningTip: String? ,//商品上架警告
                    val listingPreviewState: ListingPreviewState? , //商品状态
                    val listingPreviewStateText: String? ,//商品状态文字
                    val steamId:String?//商品steam id
) {

    /**
     * Builds the same label as ListingSellInfo.priceText, but through delegation, so reading it
     * gives the text directly. It is built once and cached with the resources as they are at first
     * read.
     */
    val priceText: CharSequence by lazy {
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
        builder
    }

    /**
     * Reading this before buildTags throws, because it is lateinit. It is not a constructor
     * property, so an instance made by copy lacks it until buildTags runs again. The transient
     * flag makes serializers that honor it skip the field.
     */
    @Transient
    lateinit var tagsAndColors: List<Pair<String, Int>>

    fun buildTags(assetViewForMeasure: AssetView) {
        goods.goodsTags
        goods.tagCount
        tagsAndColors = GoodsTag.buildTagLabels(
                goods.game, goods.goodsInfo.info.tags, assetInfo, null, goods.tagCount, null, null,
                assetViewForMeasure = assetViewForMeasure
        )

    }


    companion object {
        fun create(info: SellPreviewInfo, bargainChatId: String?, steamId: String?,listingPageMode:ListingCreationRouter.ListingType): SellInfo {
            if (info.goods == null || info.assetInfo == null) {
                throw IllegalArgumentException("lack of goods/assetInfo")
            }
            // May be null, in which case both the state and the state text are stored as null.
            val previewStatus = ListingPreviewStatus.from(info, listingPageMode)
            return SellInfo(
                    info.goods!!,
                    info.assetInfo!!,
                    info.groupKey,
                    info.groupKeyData,
                    info.sellReferencePrice,
                    info.quickPrice,
                    info.sellOrder,
                    info.sellOrder?.allowBargain,
                    info.reservePrice,
                    info.minReservePrice,
                    info.sellOrder?.getFeeDiscountCouponInfo(),
                    bargainChatId,
                    info.sellMinPrice,
                    info.buyMaxPrice,
                    info.itemWarningTip
                    ,previewStatus?.state //当前状态
                    ,previewStatus?.stateText //当前状态文字
                    ,steamId
            )
        }
    }
}
