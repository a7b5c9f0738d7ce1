package com.netease.buff.entry

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import app.endpoints.ApiEndpoints
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.core.router.NewsRouter
import com.netease.buff.discovery.wiki.dota2.detail.Dota2WikiHeroDetailActivity
import app.listing.router.Dota2WikiNavigator
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import com.netease.buff.R
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.netease.buff.widget.view.BuffViewPager
import news.NewsFragment
import router.SteamSettingsRouter
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.messenger.ui.MessengerActivity
import com.netease.buff.news.ui.activity.NewsDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Links opened from outside (the app's own scheme and https links to its host) start the screen of
 * the page they name, through the page's router or jump handler, with what the link names.
 */
@RunWith(RobolectricTestRunner::class)
class EntryDispatchTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun goodsLinksOpenTheGoodsPageOfThatGoods() {
        val goods = api.state.goods.values.first { it.game == "csgo" }

        // A shared https link to the goods shows that goods' page.
        val shared = started("$httpsHost/goods/${goods.id}").single { it.component?.className == MarketGoodsActivity::class.java.name }
        val page = Robolectric.buildActivity(MarketGoodsActivity::class.java, shared).setup().get()
        api.awaitText(page, goods.name)

        // A link in the app's scheme opens the goods page on the tab it names.
        val appLink = started("buff://market/goods?param=" + Uri.encode("""{"goods_id":"${goods.id}","tab":"buying"}"""))
            .single { it.component?.className == MarketGoodsActivity::class.java.name }
        val arg = CoreSettings.get<MarketGoodsRouter.MarketGoodsActivityArg>(appLink, MarketGoodsRouter.ARG_KEY)!!
        assertEquals(goods.id, arg.goodsId)
        assertEquals(MarketGoodsRouter.MarketGoodsTab.BUYING, arg.tab)
    }

    @Test
    fun itemOnSaleLinkOpensTheItemDetail() {
        val order = api.state.sellOrders.values.first { api.state.goods.getValue(it.goodsId).game == "csgo" }
        val link = "$httpsHost/market/m/item_detail?game=csgo&goods_id=${order.goodsId}&classid=${order.goodsId}&instanceid=0" +
            "&contextid=2&assetid=${order.assetId}&sell_order_id=${order.id}"

        val detail = started(link).single { it.component?.className == GoodsDetailActivity::class.java.name }
        assertEquals(order.assetId, CoreSettings.get<GoodsDetailRouter.Args>(detail)!!.assetId)
        val screen = Robolectric.buildActivity(GoodsDetailActivity::class.java, detail).setup().get()
        api.awaitText(screen, api.state.goods.getValue(order.goodsId).name)
    }

    @Test
    fun articleLinksOpenTheArticle() {
        for (link in listOf("$httpsHost/news/4021", "buff://news?param=" + Uri.encode("""{"id":"4021"}"""))) {
            val article = started(link).single { it.component?.className == NewsDetailActivity::class.java.name }
            val args = CoreSettings.get<NewsRouter.Args>(article, NewsRouter.ARG_KEY)!!
            assertEquals(link, "4021", args.id)
            assertEquals(link, NewsRouter.ArticleDetailTab.CONTENT, args.category)
        }
    }

    @Test
    fun jumpHandlersOpenTheirScreensOnceSignedIn() {
        // A page that needs login opens the login screen while nobody is signed in.
        assertEquals(
            listOf("com.netease.buff.account.login.activity.LoginActivity"),
            started("buff://social_message").map { it.component?.className }
        )

        api.signInApp()
        // The social jump opens the user's social messages.
        assertTrue(started("buff://social_message").any { it.component?.className == MessengerActivity::class.java.name })

        // The wiki hero jump opens the hero's page.
        val hero = started("buff://wiki_hero?param=" + Uri.encode("""{"hero_id":"axe"}"""))
            .single { it.component?.className == Dota2WikiHeroDetailActivity::class.java.name }
        assertEquals("axe", CoreSettings.get<Dota2WikiNavigator.Dota2WikiHeroDetailArgs>(hero)!!.name)
    }

    @Test
    fun pagesThatAreWebPagesOpenTheirAddress() {
        api.signInApp()
        // The lottery opens its page when the entry gives none.
        assertEquals(ApiEndpoints.lotteryUrl(), webPageOf("buff://lottery"))
        // A message opens its detail page.
        assertEquals(
            ApiEndpoints.messageDetailUrl("system", "77", "730"),
            webPageOf("buff://message_detail?app_id=730&param=" + Uri.encode("""{"id":"77","type":"system"}"""))
        )
    }

    @Test
    fun p2pListsOpenTheStoreAndPurchasesPagesThatHoldThem() {
        api.signInApp()
        // The seller's pending P2P sales: the store tab's pending page, as the start action opens it.
        assertTrue(started("buff://p2p_selling_pending_list").any { it.component?.className == MainActivity::class.java.name && it.action == "PENDING" })
        // The buyer's: the purchases screen, asked for its pending tab.
        val purchases = started("buff://p2p_purchase_pending_list").single { it.component?.className == PurchasesActivity::class.java.name }
        assertEquals(PurchasesActivity.Tab.PENDING, purchases.getSerializableExtra("t"))
    }

    @Test
    fun userShowListOpensTheDiscoveryTabOnItsPlayerShows() {
        val intent = started("buff://user_show_list").single { it.component?.className == MainActivity::class.java.name && it.action == "DISCOVERY" }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val title = api.awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            val news = main.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().singleOrNull()
            val pager = news?.view?.findViewById<BuffViewPager>(R.id.tabsPager)?.takeIf { it.currentItem > 0 }
            pager?.let { it.adapter!!.getPageTitle(it.currentItem).toString() }
        }
        assertEquals(main.getString(R.string.userShow_listTitle), title)
    }

    @Test
    fun apiKeySettingsAndOtherAppsOpenWhereTheyAreSet() {
        api.signInApp()
        // The API key is set in the Steam settings, which point at it.
        val steam = started("buff://settings/api_key").single { it.component?.className == "com.netease.buff.settings_steam.ui.SolreLinActivity" }
        assertEquals(SteamSettingsRouter.Highlight.API_KEY, CoreSettings.get<SteamSettingsRouter.Args>(steam)!!.highlight)

        // Another app opens on the address the entry gives, when an app on the device takes it.
        val address = "otherapp://open/item?id=5"
        val link = "buff://open_other_app?url=" + Uri.encode(address)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(address)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "other.app.Main" } }
        )
        assertEquals(Intent.ACTION_VIEW, started(link).single { it.data == Uri.parse(address) }.action)
    }

    /** The https form of the app's host, as shared links carry it. */
    private val httpsHost: String
        get() = api.baseUrl.replaceFirst("http://", "https://")

    /** The address of the web page the splash opens for [link]. */
    private fun webPageOf(link: String): String? =
        started(link).single { it.component?.className == WebActivity::class.java.name }.getStringExtra("url")

    /** The screens the splash starts for [link]. */
    private fun started(link: String): List<Intent> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        return api.awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            generateSequence { shadowOf(splash).nextStartedActivity }.toList().takeIf { it.isNotEmpty() }
        }
    }
}
