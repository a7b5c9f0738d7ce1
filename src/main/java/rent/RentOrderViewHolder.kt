package rent

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.goods.selling.BaseSellOrderViewHolder
import app.like.formatCurrencyFromDefaultString
import app.order.callback.OrderListener
import app.userinfo.config.UserConfig.ViewConfigs
import app.util.resolveDimension
import com.netease.buff.R
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import extensions.gone
import extensions.resolveColor
import origin.OriginPage

/**
 * One rent order of the goods in the list mode of the rent tab: the asset, the daily rent and the
 * lease days, and the lender. A tap on the asset opens its detail page through [transferContract],
 * where it is rented; the detail page answers to [launcher], and [listener] drops rented orders.
 */
class RentOrderViewHolder(
    private val goods: MarketGoods,
    private val containerView: GoodsItemFullWidthView,
    private val listener: OrderListener,
    private val transferContract: GoodsDetailRouter.TransferContract,
    private val launcher: ActivityResultLauncher<Intent>?,
    private val originPage: OriginPage
) : BaseSellOrderViewHolder(containerView) {

    init {
        containerView.stateLayout.gone()
        containerView.background = null
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        containerView.run {
            setTopMarginEnabled(dataPosition != 0)
            setGoodsIcon(goods.goodsInfo.iconUrl, goods.appId, item.assetInfo, ViewConfigs.isCompact())
            val rentOrder = item.rentOrder
            if (rentOrder != null) {
                setPrice(resources.getString(R.string.lease_price_per_day, rentOrder.rentText().formatCurrencyFromDefaultString()))
                setNote(resources.getString(R.string.lease_days_range, rentOrder.durationText()), resolveColor(R.color.note_text_default), resolveDimension(R.dimen.note_text_size))
            } else {
                setPrice(item.price.formatCurrencyFromDefaultString())
                setNote("", resolveColor(R.color.note_text_default), resolveDimension(R.dimen.note_text_size))
            }
            setSeller(item.seller, true, false, true)
            setSellerProfile(item.seller?.avatar, item.seller?.vipType, item.seller?.nickname)
            setTags(tags = item.goods?.tags ?: goods.goods.tags, assetInfo = item.assetInfo, highlighted = true,
                label = item.tag, sellOrderId = item.id, footnote = null)
            setAssetActions(item.assetInfo, sellOrderId = item.id, compact = true, originPage = originPage, transferContract = transferContract)
        }
    }
}
