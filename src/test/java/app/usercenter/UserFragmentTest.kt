/*
 * Tests the main screen's fifth bottom-navigation tab, the user page, against the test API server.
 * Wallets, bookmarks, user flags and the launch config are seeded on the server before the screen
 * starts. Most tests start the main screen from the launcher; openMeTab instead builds it from the
 * main navigator's intent and returns the user fragment's view. Most taps come after a second of
 * idling on the main looper. Screens opened by a tap are read from the shadow's started-activity
 * queue, drained with generateSequence until the wanted class appears.
 */
package app.usercenter

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.listing.router.MainNavigator
import com.netease.buff.R
import com.netease.buff.entry.MainActivity
import com.netease.buff.account.login.activity.LoginActivity
import app.banner.UserPageBannerView
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.clickable
import com.netease.buff.entry.WebActivity
import app.endpoints.ApiEndpoints
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.userCenter.qiyu.QiYuLauncherActivity
import com.netease.buff.bargain.ui.bargainChat.ixsaRia.IxsaRiaActivity
import com.netease.buff.market.activity.purchases.PurchaseHistory
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.time.Duration

/**
 * The "Me" tab of the main screen shows the signed-in user's name and counters from the server, and
 * the grid of entries that the launch config lists with the app's own
 * tiles among them (the trade-up contracts, customer service that opens its chat, the lottery the user meta allows); signed out,
 * it shows placeholders and asks for a login before opening the wallet, and its header's account entry leads to the login.
 */
@RunWith(RobolectricTestRunner::class)
class UserFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun meTabShowsTheUsersNameWalletBalanceAndBookmarkCount() {
        // Signs in with a nickname; the wallet and two bookmarked goods are set on the server
        // before the tab opens.
        val user = api.signInApp(nickname = "Mia")
        api.state.wallets[user.id] = BigDecimal("123.45")
        api.state.bookmarks[user.id] = api.state.goods.keys.take(2).toMutableSet()

        val me = openMeTab()

        val wallet = me.findViewById<TextView>(R.id.wallet)
        val bookmarks = me.findViewById<TextView>(R.id.bookmarks)
        // The wallet text only has to start with the balance; the bookmarks text must start with
        // the count 2 and a newline.
        api.awaitMain { idle(); wallet.text.toString().takeIf { it.startsWith("123.45") } }
        api.awaitMain { idle(); bookmarks.text.toString().takeIf { it.startsWith("2\n") } }
        assertEquals("Mia", me.findViewById<TextView>(R.id.nickname).text.toString())
    }

    /**
     * Runs on a 320dp-wide, 470dp-tall screen configuration.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun meShownAgainByItsTabShowsTheBalanceThatChangedMeanwhile() {
        val user = api.signInApp()
        api.state.wallets[user.id] = BigDecimal("123.45")
        val main = api.startMainFromLauncher()
        val tabs = main.findViewById<ViewGroup>(R.id.bottomNavigation)
        tabs.getChildAt(4).performClick()
        val wallet = main.findViewById<TextView>(R.id.wallet)
        // Waits until the wallet both has a size on screen and shows the first balance.
        api.awaitMain { idle(); wallet.takeIf { it.isShownWithSize() && it.text.startsWith("123.45") } }

        tabs.getChildAt(0).performClick()
        // A second on the first tab before the server's balance changes.
        idleFor(Duration.ofSeconds(1))
        // A payment meanwhile: the server's balance is lower.
        api.state.wallets[user.id] = BigDecimal("23.45")
        tabs.getChildAt(4).performClick()

        // The lower balance can only reach the view if the tab fetches it again when shown a
        // second time.
        api.awaitMain { idle(); wallet.takeIf { it.isShownWithSize() && it.text.startsWith("23.45") } }
    }

    @Test
    fun signedOutMeTabShowsPlaceholdersAndTheWalletAsksForALogin() {
        val me = openMeTab()

        val wallet = me.findViewById<TextView>(R.id.wallet)
        // Signed out, the wallet starts with an em dash, and the nickname field shows the
        // dashboard string.
        assertTrue(wallet.text.startsWith("\u2014"))
        assertEquals(me.context.getString(R.string.ci_page_dash_board), me.findViewById<TextView>(R.id.nickname).text.toString())
        idleFor(Duration.ofSeconds(1))
        wallet.performClick()
        idle()

        val main = me.context as MainActivity
        // The login screen is compared by its class name string.
        assertEquals("com.netease.buff.account.login.activity.LoginActivity", shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aGuestReachesTheLoginFromTheHeadersAccountEntry() {
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()

        // awaitText waits for a view with the account entry's text; the tap below goes to the view
        // clickable gives for it.
        val entry = api.awaitText(main, main.getString(R.string.user_center_account_entry))
        assertTrue(entry.isShownWithSize())
        idleFor(Duration.ofSeconds(1))
        clickable(entry).performClick()
        idle()

        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun invitationBannerOfTheMeTabOpensTheInvitationCodePage() {
        api.signInApp()
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()

        // The banner view and its first page are awaited separately: the page may not be added yet
        // when the banner first shows.
        val banner = api.awaitMain { idle(); shownViews(main.window.decorView, UserPageBannerView::class.java).firstOrNull() }
        val page = api.awaitMain { idle(); banner.banners.getChildAt(0) }
        idleFor(Duration.ofSeconds(1))
        page.performClick()

        val opened = api.awaitMain { idle(); shadowOf(main).nextStartedActivity }
        // The invitation-code page is compared by its class name string.
        assertEquals("com.netease.buff.account.invitation.activity.FillInviteCodeActivity", opened.component!!.className)
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun gridOfTheLaunchConfigOpensTheCustomerServiceChat() {
        val user = api.signInApp()
        // The launch config an earlier start fetched (the splash fetches it while its logo plays).
        api.execute(AppConfigRequest())
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        val tile = api.awaitText(main, "Customer service")
        // The app's own tile, the one the grid leaves to it.
        assertEquals(1, shownTexts(main.window.decorView).count { it == "Customer service" })
        assertNotNull(findText(main, "Purchases"))
        assertNotNull(findText(main, main.getString(R.string.trade_up_contract)))
        // The grid's Rented in and Bargain chats tiles open the rented-in orders and the bargain chats.
        idleFor(Duration.ofSeconds(1))
        clickable(api.awaitText(main, "Rented in")).performClick()
        // Drains started activities until a purchases screen appears; its "m" extra must be the
        // rent-in mode.
        val rentIn = api.awaitMain { idle(); generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == PurchasesActivity::class.java.name } }
        assertEquals(PurchaseHistory.Query.Mode.RENT_IN, rentIn.getSerializableExtra("m"))
        idleFor(Duration.ofSeconds(1))
        clickable(api.awaitText(main, "Bargain chats")).performClick()
        // Waits until the queue holds a started IxsaRiaActivity.
        api.awaitMain { idle(); generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == IxsaRiaActivity::class.java.name } }

        idleFor(Duration.ofSeconds(1))
        (tile.parent as View).performClick()
        idle()
        // Skips activities started earlier and takes the intent of the customer-service launcher.
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == QiYuLauncherActivity::class.java.name }
        // The launcher is built from that intent so the test can see what it starts in turn.
        val launcher = Robolectric.buildActivity(QiYuLauncherActivity::class.java, opened).setup().get()
        val chat = api.awaitMain { idle(); shadowOf(launcher).nextStartedActivity }

        assertEquals(ServiceMessageActivity::class.java.name, chat.component!!.className)
        // The chat's user id is the signed-in user's id with a "cs_" prefix.
        assertEquals("cs_${user.id}", Unicorn.getUserInfo().userId)
    }

    @Test
    fun lotteryTileOfAUserTheMetaAllowsOpensTheLotteryPage() {
        // Sets the server-side lottery flag on the user right after sign-in.
        api.signInApp().allowLottery = true
        // The launch config an earlier start fetched, with the grid the app adds the lottery to.
        api.execute(AppConfigRequest())
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        val tile = api.awaitText(main, main.getString(R.string.user_lottery))

        idleFor(Duration.ofSeconds(1))
        clickable(tile).performClick()
        idle()
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == WebActivity::class.java.name }
        // The web screen's url extra must equal the lottery URL from the endpoints.
        assertEquals(ApiEndpoints.lotteryUrl(), opened.getStringExtra("url"))
    }

    /** Opens the main screen as the app returns to it and taps the fifth tab; gives the tab's view. */
    private fun openMeTab(): View {
        // Built straight from the navigator's intent rather than through the launcher, and the
        // user stays signed out unless the test signed in before.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainNavigator.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        idle()
        // single() fails the test if the activity holds no user fragment or more than one.
        return main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().single().requireView()
    }

    /**
     * One 100 ms step of the main looper.
     */
    private fun idle() = idleFor(Duration.ofMillis(100))

    private fun idleFor(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)
}
