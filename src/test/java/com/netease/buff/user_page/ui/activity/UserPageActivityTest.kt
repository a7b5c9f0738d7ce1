/*
 * Seeds users, goods, sell orders and articles into the fake server, then opens a user's page
 * through ProfileRouter from a host screen. The router's start is awaited because it arrives only
 * after idling, and UserPageActivity is built from that intent. The shop and report tests use the
 * MARKET kind, and the author test uses SOCIAL. Assertions read views once the page's requests are
 * answered, and the report test then reads the report the server stored.
 */
package com.netease.buff.user_page.ui.activity

import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.netease.buff.userCenter.account.ui.AvatarView
import span.TagSpan
import app.listing.router.ProfileRouter
import com.netease.buff.R
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.settlePagers
import com.netease.buff.widget.view.TabItemView
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.tapClickable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import server.addArticle

/**
 * A user's shop page, opened by the profile router, shows the seller (a member's badge on the
 * avatar, the activity level after the name) and their items on sale in
 * the game, and its search bar opens the shop search; an author's page has an Articles tab listing
 * their articles; another user reports the seller from the page's More menu.
 */
@RunWith(RobolectricTestRunner::class)
class UserPageActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun shopPageShowsTheSellerAndTheirItemsOnSale() {
        val owner = api.state.addUser("Shop Owner", "10000000055")
        // The plus VIP type and an active_level of 3 are what the page must show as the avatar
        // badge and a single tag span after the name.
        owner.vipTypes += "plus"
        api.state.userMeta[owner.id] = mutableMapOf("active_level" to 3)
        listOf("M4A1-S | Nightmare", "USP-S | Cortex").forEach { api.state.addSellOrder(api.state.addGoods("csgo", it).id, owner.id, "12.00") }
        // Two csgo goods and one dota2 goods are put on sale; the page is opened for csgo, so
        // exactly two thumbnails are expected.
        api.state.addSellOrder(api.state.addGoods("dota2", "Dragonclaw Hook").id, owner.id, "900.00")

        val host = hostScreen()
        ProfileRouter.openProfile(host, owner.id, "csgo", ProfileRouter.ProfileKind.MARKET, activity = host)
        val opened = api.awaitMain { idleFor(100); shadowOf(host).nextStartedActivity }
        val page = Robolectric.buildActivity(UserPageActivity::class.java, opened).setup().get()

        // The description is awaited until it holds the owner's nickname, and it must be Spanned
        // so its tag spans can be counted.
        val profile = api.awaitMain { idleFor(100); page.findViewById<TextView>(R.id.profileDescTextView).text.takeIf { it.contains("Shop Owner") } }
        assertEquals(1, (profile as Spanned).getSpans(0, profile.length, TagSpan::class.java).size)
        assertNotNull(page.findViewById<AvatarView>(R.id.avatar).badge)
        api.awaitMain { idleFor(100); shownViews(page.window.decorView, AssetThumbView::class.java).size.takeIf { it == 2 } }

        // One second of clock passes before tapping the search bar; idleFor() then runs what the
        // tap posted.
        idleFor(1000)
        page.findViewById<TextView>(R.id.searchEditText).performClick()
        idleFor()
        assertEquals(ShopSearchActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun authorsPageListsTheirArticlesInItsArticlesTab() {
        val author = api.state.addUser("Columnist", "10000000056")
        api.state.addArticle("Knife market weekly", author = author)
        api.state.addArticle("Case drop today", author = author, type = "flash_news")

        val host = hostScreen()
        ProfileRouter.openProfile(host, author.id, "csgo", ProfileRouter.ProfileKind.SOCIAL, activity = host)
        val page = Robolectric.buildActivity(UserPageActivity::class.java, api.awaitMain { idleFor(100); shadowOf(host).nextStartedActivity }).setup().get()

        // Both tab titles are awaited so the tab strip is complete. tab starts as the view holding
        // the Articles text and then climbs its parents to the TabItemView that takes the click.
        var tab: View = api.awaitText(page, page.getString(R.string.user_page__tab_articles))
        api.awaitText(page, page.getString(R.string.user_page__tab_snippet))
        while (tab !is TabItemView) tab = tab.parent as View
        tab.performClick()
        api.awaitMain {
            settlePagers(page.window.decorView)
            // settlePagers finishes pager movement each round, and the article counts only once
            // its text is on the shown page, not on an off-screen one.
            findText(page, "Knife market weekly")?.takeIf { onShownPage(it) }
        }
    }

    @Test
    fun anotherUserReportsTheSellerFromTheMoreMenu() {
        val viewer = api.signInApp()
        val owner = api.state.addUser("Shop Owner", "10000000055")
        val host = hostScreen()
        ProfileRouter.openProfile(host, owner.id, "csgo", ProfileRouter.ProfileKind.MARKET, activity = host)
        val page = Robolectric.buildActivity(UserPageActivity::class.java, api.awaitMain { idleFor(100); shadowOf(host).nextStartedActivity }).setup().get()

        // The More icon is awaited until it is shown, then tapped.
        api.awaitMain { idleFor(100); page.findViewById<View>(R.id.moreIcon).takeIf { it.isShown } }.performClick()
        // The report entry lives in a popup window, found through the application shadow's latest
        // popup.
        tapClickable(findText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, page.getString(R.string.user_page__more_report))!!)
        val reasons = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The first reason in the dialog is picked with the adapter's view and id for position 0.
        reasons.performItemClick(reasons.adapter.getView(0, null, reasons), 0, reasons.adapter.getItemId(0))

        // singleOrNull keeps the wait going while there is no report and also while there are
        // several, so exactly one must arrive.
        val report = api.awaitMain { idleFor(50); api.state.reports.singleOrNull() }
        // The report must name the viewer as reporter, "user" as its type and the owner as its
        // target.
        assertEquals(listOf(viewer.id, "user", owner.id), listOf(report.userId, report.type, report.typeId))
    }
}
