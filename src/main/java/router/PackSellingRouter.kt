package router

import app.goods.tabs.GoodsPackageSellingFragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.market.model.MarketGoods

/** The goods page's packages tab. */
object PackSellingRouter {
    /** The package deals on sale that hold [goods]. */
    fun packSelling(goods: MarketGoods): BaseFragment = GoodsPackageSellingFragment.newInstance(goods)
}
