package app.sell2

import app.listing.router.ListingCreationRouter
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.sell.SellPreviewInfo
import com.netease.buff.userCenter.model.Coupon
import order.OrderMode
import sell.ListingSource
import origin.OriginPage

/**
 * The goods and asset of an item on the selling screen, taken from the preview.
 * [bargainChatId] is the order the screen was opened for, when it was opened for one order.
 */
class SellingGoods(
    val goods: MarketGoods,
    val asset: AssetInfo,
    val sellOrder: SellOrder?,
    val bargainChatId: String?,
    val steamId: String?,
    val type: ListingCreationRouter.ListingType,
) {
    /** The preview the item was made from (the auction listing page reads its auction terms). */
    var previewInfo: SellPreviewInfo? = null

    companion object {
        /** A preview item lacking its goods or asset can't be sold: that is an [IllegalArgumentException]. */
        fun from(info: SellPreviewInfo, bargainChatId: String?, steamId: String?, type: ListingCreationRouter.ListingType): SellingGoods {
            val goods = info.goods ?: throw IllegalArgumentException("lack of goods/assetInfo")
            val asset = info.assetInfo ?: throw IllegalArgumentException("lack of goods/assetInfo")
            return SellingGoods(goods, asset, info.sellOrder, bargainChatId, steamId, type).also { it.previewInfo = info }
        }
    }
}

/** One item on the selling screen: its goods, the proposed [price] and the fee-discount coupon applied. */
class SellingItem(val goodsInfo: SellingGoods, var price: String?, var couponId: String? = null) {
    companion object {
        fun create(goodsInfo: SellingGoods, price: String?): SellingItem = SellingItem(goodsInfo, price)
    }
}

/**
 * What the selling screen is opened with (see [ListingCreationRouter.sellingData]).
 * [usedCouponIds] are the coupons already taken by the items, [coupons] those the user may pick.
 */
class SellingData(
    val items: List<SellingItem>,
    val isChangePrice: Boolean,
    val game: String,
    val mode: OrderMode,
    val needConfirm: Boolean,
    val noticeText: String?,
    val coupons: List<Coupon>,
    val usedCouponIds: List<String>,
    val source: ListingSource,
    val tipText: String?,
    val extra: String?,
    val bargainEnabled: Boolean,
    val descriptionEnabled: Boolean,
    val promptTextConfig: PromptTextConfig?,
)

/** What the listing screen is opened with (see [ListingCreationRouter.listingCreationData]). */
class ListingCreationData(
    val items: List<ListingItem>,
    val game: String,
    val mode: OrderMode,
    val needConfirm: Boolean,
    val noticeText: String?,
    val coupons: List<Coupon>,
    val usedCouponIds: List<String>,
    val source: ListingSource,
    val tipText: String?,
    val extra: String?,
    val bargainEnabled: Boolean,
    val descriptionEnabled: Boolean,
    val promptTextConfig: PromptTextConfig?,
    val type: ListingCreationRouter.ListingType,
    /** True when some previewed items can't be rented and were left out. */
    val isPartiallyRentable: Boolean,
) {
    /** The listing type, as the listing screen reads it. */
    val listingType: ListingCreationRouter.ListingType get() = type

    /** The page the items came from. */
    val originPage: OriginPage
        get() = when (source) {
            ListingSource.STORE -> OriginPage.STORE
            ListingSource.BACKPACK -> OriginPage.BACKPACK
            ListingSource.INVENTORY -> OriginPage.INVENTORY
        }

    /** Whether the prices follow the market automatically; the preview asks for fixed prices. */
    var autoPrice: Boolean = false

    /** The lowest price a bargain setting applies from; empty for none. */
    var reservePriceText: String = ""

    /** Whether the items may be listed again after the listing. */
    var relistable: Boolean = false

    /** A notice is shown when the screen opens: when some items can't be rented and were left out. */
    val toastOnStart: Boolean get() = isPartiallyRentable
}
