package routes

import com.netease.buff.core.BaseFragment

/**
 * The market pages that live in other modules, made by class name (as [com.netease.buff.core.router.MarketGoodsRouter]
 * opens the goods page), so the market does not depend on them. Renaming or moving a page must be
 * mirrored here. Null means the page is not in this build; the market then leaves its tab out.
 */
private fun createPage(className: String): BaseFragment? = try {
    Class.forName(className).getDeclaredConstructor().newInstance() as? BaseFragment
} catch (e: ReflectiveOperationException) {
    null
}

/** The urgent-sale (auction zone) page. */
object UrgentSaleRouter {
    fun seldeLix(): BaseFragment? = createPage("app.seldelix.ui.ZoneAuctionFragment")
}

/** The price trends pages. */
object TrendsRouter {
    fun trends(): BaseFragment? = createPage("trending.ui.TrendingFrameFragment")

    fun trendsV2(): BaseFragment? = createPage("com.netease.buff.trending.ui.v2.TrendingV2TabsFragment")
}

/** The speculation page. */
object SpeculationRouter {
    fun speculation(): BaseFragment? = createPage("com.netease.buff.speculation.ui.SpeculationFragment")
}

/** The package deal market page. */
object MarketRouter {
    fun melnoTec(): BaseFragment? = createPage("com.netease.buff.package_deal.ui.PackageMarketFragment")
}
