package com.netease.buff.core.router

import app.goods.tabs.GoodsContractsFragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.market.model.MarketGoods

/** The goods page's trade-up contracts tab. */
object BrameDorContractRouter {
    /** The contracts that use [goods]; [arg] is what the goods page was opened with. */
    @Suppress("UNUSED_PARAMETER")
    fun brameDorContract(goods: MarketGoods, arg: MarketGoodsRouter.MarketGoodsActivityArg): BaseFragment =
        GoodsContractsFragment.newInstance(goods)
}
