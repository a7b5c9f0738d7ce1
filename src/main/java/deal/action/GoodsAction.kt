/*
 * Represents the actions offered for one market goods item; each variant carries an id, a title
 * and the data its screen needs, and route() turns it into the fragment to show. Variants carry
 * either the goods alone or the goods plus the market goods activity argument, depending on what
 * their target needs. getKey widens the id to Long, and several routes pass that key on to the
 * fragment they build. Because the interface is sealed, a when over GoodsAction can cover every
 * variant without an else branch.
 */
package deal.action

import com.netease.buff.core.BaseFragment
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.core.router.BrameDorContractRouter
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market_goods.ui.goodsSelling.MarketSingleGoodsSellingContainerFragment
import market.dealhistory.DealHistoryFragment
import gamerules.GameRules
import app.goods.selling.GoodsDetailFragment
import market.paintwear.rank.PaintWearRankFragment
import app.pricehistory.PriceHistoryFragment
import app.rent.RentGoodsFragment
import app.listing.router.BuyOrderRouter
import app.listing.router.GoodsRouter
import router.PackSellingRouter
import app.listing.router.UserProfileNavigator
import selling.LocalSellingType
import tracking.IncludedBinding

sealed interface GoodsAction {

    /**
     * Set through the constructor in every variant except BrameDorContract, which fixes its own
     * value.
     */
    val id: Int
    val title: String

    // Each action is keyed by its id.
    fun getKey(): Long = id.toLong()

    /**
     * Each variant builds its target from the data it carries; the Selling, UrgentSelling,
     * PriceHistory, PaintWearRank, DealHistory and Rent variants hand getKey() to the fragment
     * they create.
     */
    fun route(): BaseFragment

    data class Selling(val goods: MarketGoods, val arg: MarketGoodsRouter.MarketGoodsActivityArg, override val id: Int, override val title: String) :
        GoodsAction {
        override fun route(): BaseFragment {
            // With a minimum sell price the goods detail page gets the goods alone; without one,
            // the selling container opens in SELL mode with the activity argument and this
            // action's key.
            return if (goods.hasMinSellPrice) {
                GoodsDetailFragment.newInstance(goods)
            } else {
                MarketSingleGoodsSellingContainerFragment.newInstance(
                    goods, arg, MarketSingleGoodsSellingContainerFragment.SingleGoodsSellingArg(
                        LocalSellingType.SELL
                    ), getKey()
                )
            }
        }
    }

    data class UrgentSelling(val goods: MarketGoods, val arg: MarketGoodsRouter.MarketGoodsActivityArg, override val id: Int, override val title: String) :
        GoodsAction {
        override fun route(): BaseFragment {
            // Uses the same container as the Selling fallback but always in AUCTION mode, so the
            // two differ only by the selling type.
            return MarketSingleGoodsSellingContainerFragment.newInstance(
                goods, arg, MarketSingleGoodsSellingContainerFragment.SingleGoodsSellingArg(
                    LocalSellingType.AUCTION
                ), getKey()
            )
        }
    }

    data class GoodsBuying(val goods: MarketGoods, override val id: Int, override val title: String) : GoodsAction {
        override fun route(): BaseFragment {
            // The buy order router receives only the goods; no key is passed, unlike the history
            // and rank actions.
            return BuyOrderRouter.buyOrders(goods)
        }
    }

    data class PriceHistory(val goods: MarketGoods, override val id: Int, override val title: String) : GoodsAction {
        override fun route(): BaseFragment {
            return PriceHistoryFragment.newInstance(goods, getKey())
        }
    }

    data class PaintWearRank(val goods: MarketGoods, override val id: Int, override val title: String) : GoodsAction {
        override fun route(): BaseFragment {
            return PaintWearRankFragment.newInstance(goods, getKey())
        }
    }

    data class DealHistory(val goods: MarketGoods, override val id: Int, override val title: String) : GoodsAction {
        override fun route(): BaseFragment {
            return DealHistoryFragment.newInstance(goods, getKey())
        }
    }

    data class Rent(val goods: MarketGoods, val arg: MarketGoodsRouter.MarketGoodsActivityArg, override val id: Int, override val title: String) :
        GoodsAction {
        override fun route(): BaseFragment {
            // The action key is passed as the market goods tab fragment id, alongside the activity
            // argument as the page argument.
            return RentGoodsFragment.newInstance(
                goods = goods,
                pageArg = arg,
                marketGoodsTabFragmentId = getKey()
            )
        }
    }

    data class RelatedNews(val goods: MarketGoods, val arg: MarketGoodsRouter.MarketGoodsActivityArg, override val id: Int, override val title: String) :
        GoodsAction {
        override fun route(): BaseFragment {
            // When GameRules does not match the goods' game, the generic related news route is
            // used; otherwise the per-game route also gets goods.game. Both take the goods id from
            // arg rather than from goods, with the same recommended-detail source value.
            return if (!GameRules.matches(goods.game)) {
                GoodsRouter.relatedNews(
                    goodsId = arg.goodsId,
                    source = IncludedBinding.MARKET_ITEM_DETAIL_RECOMMENDED.value
                )
            } else {
                GoodsRouter.relatedNewsForGame(arg.goodsId, IncludedBinding.MARKET_ITEM_DETAIL_RECOMMENDED.value, goods.game)
            }
        }
    }

    data class UserShow(val goods: MarketGoods, override val id: Int, override val title: String) : GoodsAction {
        override fun route(): BaseFragment {
            // The goods travel as JSON bytes, tagged with the GOODS type and the default sort
            // option value.
            return UserProfileNavigator.userShow(
                goods.game,
                goods.toJsonBytes(),
                UserProfileNavigator.Type.GOODS,
                FilterHelper.SortOption.DEFAULT.value
            )
        }
    }

    /**
     * Unlike the other actions, id is not a constructor parameter: every BrameDorContract has id
     * 10001 and so key 10001L, and because id is declared in the body it takes no part in equals,
     * hashCode or copy.
     */
    data class BrameDorContract(val goods: MarketGoods, val arg: MarketGoodsRouter.MarketGoodsActivityArg, override val title: String): GoodsAction {
        override val id: Int = 10001

        override fun route(): BaseFragment {
            // Receives the goods and the activity argument but not the key.
            return BrameDorContractRouter.brameDorContract(goods, arg)
        }
    }

    data class PackSelling(val goods: MarketGoods, override val id: Int, override val title: String) : GoodsAction {
        override fun route(): BaseFragment {
            // Routes from the goods alone, like GoodsBuying.
            return PackSellingRouter.packSelling(goods)
        }
    }
}
