/*
 * Binds one auction sell order for a fixed goods item into a full-width goods row. bind records
 * the order in currentOrder and fills the goods and asset info, bid state, price, bid-count badge,
 * paddings and end time. It then sets up the lazily inflated bid button according to who the
 * seller is and the state of the bid, and wires routing and clicks. buildPriceText builds the
 * price as a spannable: a coloured price, an optional discount tag, then pay method icons added by
 * appendBadges. Its resources come from the application context, not from the row's view.
 */
package app.goods.selling

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.netease.buff.R
import app.auction.BidStatus
import appcontext.AppContextHolder
import features.AppFeatureFlags
import app.like.formatDefaultCurrencyString
import app.order.IncludedBinding
import origin.OriginPage
import span.TagSpan
import span.DrawableSpan
import app.userinfo.config.UserInfoConfigStore
import app.userinfo.config.UserConfig.ViewConfigs
import extensions.appendSpan
import app.util.asActivity
import util.dpToPx
import app.util.dpToPxFloat
import util.findActivity
import extensions.getColorCompat
import extensions.getDrawableCompat
import util.getString
import extensions.gone
import extensions.invisible
import app.util.optionalFloat
import app.util.optionalInt
import extensions.show
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.theme.ThemeButton
import extensions.disable
import extensions.onClick

class SellOrderViewHolder(
    private val goods: MarketGoods,
    private val containerView: GoodsItemFullWidthView,
    private val transferContract: GoodsDetailRouter.TransferContract
) : BaseSellOrderViewHolder(containerView) {

    /**
     * Written only by bind, so it holds the order most recently bound to this holder.
     */
    var currentOrder: SellOrder? = null
        private set

    // The bid button lives in a view stub and is only inflated on first use
    private val bidButton: ThemeButton by lazy { containerView.binding.bidButtonStub.inflate() as ThemeButton }

    init {
        // Done once per holder, not per bind: the state layout stays hidden and the background
        // stays removed for every order shown.
        containerView.stateLayout.gone()
        containerView.background = null
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        currentOrder = item

        containerView.apply {
            // Only the first row (position 0) loses its top margin.
            setTopMarginEnabled(dataPosition != 0)

            bindGoodsInfo(goods.goodsInfo, goods.appId, item.assetInfo, ViewConfigs.isCompact())

            (((item.bidCount ?: 0) > 0) to item.count).let { setBidState(it.first, it.second) }

            setPriceText(buildPriceText(item))

            val bidCount = item.bidCount
            if (bidCount != null && bidCount > 0) {
                // The counter is capped: 42 shows "42", while 150 shows "99+".
                val s = if (bidCount > 99) "99+" else bidCount.toString()
                val text = containerView.getString(R.string.bid_counter_badge, s)
                setBadge(text, marginStart = containerView.resources.dpToPx(10))
            } else {
                // An empty badge string clears any badge left over from a previously bound order.
                setBadge("")
            }

            val levelColor = IncludedBinding.levelColor(containerView.resources, item.assetInfo, item.seller?.level)
            setPaddings(
                minFloat = item.paintwear.optionalFloat(),
                referencePrice = item.referencePrice.optionalFloat(),
                stickers = item.assetInfo.extraInfo?.stickers?.size,
                levelColor = levelColor
            )

            containerView.binding.bidEndTime.text = item.endTimeText
            containerView.binding.bidEndTime.show()
            // invisible rather than gone, so the action button keeps its space while the bid
            // button is used instead.
            containerView.actionButton.invisible()

            // Own listing, or a cancelled bid: "sell", enabled. Active bid: "view detail", enabled
            // only when isSelf is true, so null counts as not self. No bid info: "sell", disabled.
            if (item.sellerUid == PersistentConfig.user?.id) {
                bidButton.setTextAndIcon(R.string.product_i_want_to_sell, R.drawable.ic_action_sell)
                bidButton.enable()
            } else {
                val bidBuyerInfo = item.bidBuyerInfo
                if (bidBuyerInfo != null) {
                    if (bidBuyerInfo.status == BidStatus.CANCEL) {
                        bidButton.setTextAndIcon(R.string.product_i_want_to_sell, R.drawable.ic_action_sell)
                        bidButton.enable()
                    } else {
                        bidButton.setTextAndIcon(R.string.order_action_view_detail, R.drawable.ic_action_view_detail)
                        if (bidBuyerInfo.isSelf == true) {
                            bidButton.enable()
                        } else {
                            bidButton.disable()
                        }
                    }
                } else {
                    bidButton.setTextAndIcon(R.string.product_i_want_to_sell, R.drawable.ic_action_sell)
                    bidButton.disable()
                }
            }

            bindAsset(item.seller?.level, item.assetInfo, showTags = true, remark = item.assetExtraRemark?.remark, extraInfo = null, gameId = item.game)
            bindRoute(
                item.assetInfo,
                gameId = item.game,
                clickable = true,
                originPage = OriginPage.AUCTION_ZONE,
                transferContract = transferContract,
                usePayWay = true
            )

            // The listener is replaced on every bind and captures the current item, whatever the
            // button's enabled state. It requires the row to be hosted in an activity, because
            // findActivity is dereferenced with !!.
            bidButton.onClick {
                val activity = itemView.context.findActivity()
                AppFeatureFlags.requireLogin(activity!!) {
                    GoodsDetailRouter.open(
                        itemView.context.asActivity() as com.netease.ps.sparrow.activity.ActivityLaunchable,
                        assetId = item.assetInfo.assetId,
                        transferContract = transferContract,
                        gameId = item.game
                    )
                }
            }
        }
    }

    fun buildPriceText(item: SellOrder): CharSequence {
        val res = AppContextHolder.get().resources
        val ssb = SpannableStringBuilder()
        val rawPrice = item.price
        // Only a null price or the exact string "0" falls back to the reference price, then to
        // "-". For example, price "0" with reference "12.5" shows the formatted 12.5, while "0.00"
        // is shown as is.
        val price = if (rawPrice != null && rawPrice != "0") {
            rawPrice.formatDefaultCurrencyString()
        } else {
            item.referencePrice?.formatDefaultCurrencyString() ?: "-"
        }
        val priceColor = res.getColorCompat(R.color.orange)

        ssb.appendSpan(price, ForegroundColorSpan(priceColor))

        // A new background drawable is built on every call, not shared between rows.
        val badgeBackground = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Badge text color at low alpha as the background
            setColor(res.getColorCompat(R.color.doc24black_trans7) and 0xffffff or 0x12000000)
            cornerRadius = res.dpToPxFloat(2f)
        }

        // Nothing is added when there is no discount. The "X" is a placeholder character that the
        // TagSpan draws over with the discount text.
        item.auctionDiscount?.let {
            ssb.appendSpan(" ")
            ssb.appendSpan(
                "X",
                TagSpan(
                    badgeBackground,
                    it,
                    textSize = res.dpToPx(9),
                    textColor = res.getColorCompat(R.color.doc24black_trans7),
                    paddingH = res.dpToPx(3),
                    paddingV = res.dpToPx(2)
                )
            )
        }

        ssb.appendBadges(res, item)

        return ssb
    }

    /**
     * Adds nothing when isEjzbEnabled is true or there is no pay method list. Tags are matched to
     * PayMethodType by value, and unknown tags or types without an icon are dropped. The replaced
     * icon is swapped for the substitute icon, and icons are de-duplicated by resource id in list
     * order. For example, two methods that resolve to the same icon produce a single space plus
     * drawable.
     */
    fun SpannableStringBuilder.appendBadges(res: Resources, item: SellOrder) {
        if (!UserInfoConfigStore.isEjzbEnabled) {
            item.supportedPayMethods?.let { tagList ->
                val appended = HashSet<Int>()
                tagList.mapNotNull { tag ->
                    PayMethodType.values().find { type -> type.value == tag }
                }.mapNotNull { payMethodType ->
                    payMethodType.iconResId?.let {
                        if (it == R.drawable.ic_pay_method_replaced) {
                            R.drawable.ic_pay_method_substitute
                        } else {
                            it
                        }
                    }
                }.forEach {
                    if (!appended.contains(it)) {
                        appended += it
                        appendSpan(" ")
                        appendSpan("X", DrawableSpan(res.getDrawableCompat(it)))
                    }
                }
            }
        }
    }
}
