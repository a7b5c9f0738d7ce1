/*
 * Opens a seeded goods page against the test API server and switches to its recommendations tab.
 * It then checks which recommended cards show and where tapping one leads. The test takes one
 * game's seeded goods, opens the first of them, and waits on the main looper until recommendation
 * cards appear. It compares the cards' first shown texts with the other goods' names, then taps
 * one card and reads the goods id from the started activity's intent.
 */
package app.recommend

import com.netease.buff.R
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.recommend.ui.RecommendGoodsView
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The goods page's recommendations tab shows other goods of the goods' game, and a tapped one opens its own goods page. */
@RunWith(RobolectricTestRunner::class)
class GoodsRecommendTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun recommendationsTabShowsOtherGoodsOfTheGameAndOpensOne() {
        // The order of this list drives the rest: first() is the opened goods, and csgo[1] is the
        // goods whose name becomes names[0].
        val csgo = api.state.goods.values.filter { it.game == "csgo" }
        val goods = csgo.first()
        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_recommend))

        // The block gives null while no card is on the shown page (takeIf turns an empty list into
        // null), so awaitMain keeps idling until at least one card shows.
        val cards = api.awaitMain {
            idleFor(100)
            shownViews(page.window.decorView, RecommendGoodsView::class.java).filter { onShownPage(it) }.takeIf { it.isNotEmpty() }
        }
        // Compared as sets, so card order and repeated names don't matter; the opened goods itself
        // must not be among the cards.
        val names = csgo.drop(1).map { it.name }
        assertEquals(names.toSet(), cards.map { shownTexts(it).first() }.toSet())

        val tapped = cards.first { shownTexts(it).first() == names[0] }
        tapped.performClick()
        idleFor()
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(MarketGoodsActivity::class.java.name, opened.component?.className)
        // names[0] is csgo[1]'s name, so the tapped card must open csgo[1]'s id, which is read
        // back from the router argument stored in the intent.
        assertEquals(csgo[1].id, CoreSettings.get<MarketGoodsRouter.MarketGoodsActivityArg>(opened, MarketGoodsRouter.ARG_KEY)!!.goodsId)
    }
}
