package pricing

import com.netease.buff.market.model.MarketGoods

/**
 * How the selling panel's goods are priced: bidding goods (those with a market minimum price,
 * [MarketGoods.hasMinSellPrice]) get their listing prices from the incomes asked for, the others
 * are priced by the seller and pay the fee on their price.
 */
class SellingPricing(goods: List<MarketGoods>) {
    /** Some of the goods are bidding goods. */
    val biddingEnabled: Boolean = goods.any { it.hasMinSellPrice }

    /** Some of the goods are priced by the seller. */
    val nonBiddingEnabled: Boolean = goods.any { !it.hasMinSellPrice }
}
