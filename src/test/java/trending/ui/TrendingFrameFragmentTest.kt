package trending.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.showTab
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.tabTitles
import com.netease.buff.account.network.UserRequest
import org.junit.After
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.assertRanking
import com.netease.buff.testing.names
import com.netease.buff.widget.view.BuffLoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.TrendsState
import server.trends
import server.recordPrice

/** The market's trends tab ranks the goods by their price move over the chosen period and value type, and a row opens its goods page. */
@RunWith(RobolectricTestRunner::class)
class TrendingFrameFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    private val goods by lazy {
        listOf("AK-47 | Redline (Field-Tested)", "AWP | Asiimov (Battle-Scarred)", "Glock-18 | Water Elemental (Minimal Wear)")
            .map { name -> api.state.goods.values.first { it.name == name } }
    }

    @Test
    fun trendsTabRanksTheGoodsOfThePickedPeriodAndOpensTheTappedOne() {
        val (ak, awp, glock) = goods
        // Lowest prices now: 78.80, 336.00, 28.16.
        prices(weekAgo = listOf("60.00", "300.00", "30.00"), dayAgo = listOf("80.00", "330.00", "25.00"))
        val main = openTrends()

        // 7 days, the default: +31 %, +12 %, -6 %.
        val week = rows(main)
        assertRanking(names(ak, awp, glock), week)
        pick(main, "7 days", "1 day")
        // 1 day: +12.6 %, +1.8 %, -1.5 %.
        assertRanking(names(glock, awp, ak), rows(main, before = week))

        rowOf(findText(main, awp.name)!!).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(MarketGoodsActivity::class.java.name, started.component!!.className)
        assertEquals(awp.id, CoreSettings.get<MarketGoodsRouter.MarketGoodsActivityArg>(started, MarketGoodsRouter.ARG_KEY)!!.goodsId)
    }

    @Test
    fun switchingTheTypeRanksByAmountOverThePeriodShown() {
        val (ak, awp, glock) = goods
        prices(weekAgo = listOf("60.00", "300.00", "30.00"), dayAgo = listOf("80.00", "330.00", "25.00"))
        // The amount ranking defaults to another period; the one shown is kept, as its label is offered there too.
        api.state.trends.defaultPeriods[TrendsState.TYPE_AMOUNT] = "1d"
        val main = openTrends()
        val byPercentage = rows(main)

        pick(main, main.getString(R.string.trending_value_percentage), main.getString(R.string.trending_value_amount))

        // 7 days by amount: +36.00, +18.80, -1.84.
        assertRanking(names(awp, ak, glock), rows(main, before = byPercentage))
        api.awaitText(main, "7 days")
    }

    @Test
    fun disabledPeriodsAreNeverRanked() {
        val (ak, awp, glock) = goods
        prices(weekAgo = listOf("60.00", "300.00", "30.00"), dayAgo = listOf("80.00", "330.00", "25.00"))
        // The server's default period is closed: the first open one is shown instead.
        api.state.trends.periods.getValue(TrendsState.TYPE_PERCENTAGE).first { it.key == "7d" }.disabled = true
        val main = openTrends()

        api.awaitText(main, "1 day")
        val day = rows(main)
        assertRanking(names(glock, awp, ak), day)

        pick(main, "1 day", "7 days")
        api.awaitText(main, "1 day")
        assertEquals(day, rows(main))
    }

    @Test
    fun aTypeWithoutAnOpenPeriodFailsTheTabUntilARetryFindsOne() {
        val (ak, awp, glock) = goods
        prices(weekAgo = listOf("60.00", "300.00", "30.00"), dayAgo = listOf("80.00", "330.00", "25.00"))
        val amountPeriods = api.state.trends.periods.getValue(TrendsState.TYPE_AMOUNT)
        amountPeriods.forEach { it.disabled = true }
        val main = openTrends()

        val failure = api.awaitText(main, main.getString(R.string.no_data))
        amountPeriods.forEach { it.disabled = false }
        loadingViewOf(failure).performClick()

        assertRanking(names(ak, awp, glock), rows(main))
    }

    @Test
    fun aSignedInUserSeesTheTabByTheirOwnSwitch() {
        api.signInApp().trendsShown["csgo"] = true
        // Synced again, as the main screen's profile refresh does, now that the switch is on.
        api.execute(UserRequest())
        val main = api.startMainFromLauncher()

        assertTrue(main.getString(R.string.market_nav_name_trend) in api.tabTitles(main, main.getString(R.string.market_nav_name_trend)))
    }

    @After
    fun signOut() = signOutApp()

    private fun loadingViewOf(view: View): BuffLoadingView = view as? BuffLoadingView ?: loadingViewOf(view.parent as View)

    /** Records the goods' lowest prices of a week and of a day ago. */
    private fun prices(weekAgo: List<String>, dayAgo: List<String>) = goods.forEachIndexed { i, item ->
        api.state.recordPrice(item, 7 * DAY + 60, weekAgo[i])
        api.state.recordPrice(item, DAY + 60, dayAgo[i])
    }

    /** Starts the app with the trends tab in the guests' config and shows the tab. */
    private fun openTrends(): Activity {
        api.state.launchConfig.trendsForGuests["csgo"] = true
        val main = api.startMainFromLauncher()
        api.showTab(main, main.getString(R.string.market_nav_name_trend))
        return main
    }

    /**
     * Opens the drop-down of the selector showing [current] on the shown page and picks [choice] in it,
     * once the drop-down shows it.
     */
    private fun pick(page: Activity, current: String, choice: String) {
        val selector = api.awaitMain {
            idleFor(50)
            shownViews(page.window.decorView, TextView::class.java).firstOrNull { it.text.toString() == current && onShownPage(it) }
        }
        selector.performClick()
        val row = api.awaitMain {
            idleFor(50)
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.let { findText(it.contentView, choice) }
        }
        row.performClick()
        idleFor(300)
    }

    /** The goods names of the ranking's rows, once they changed from [before]; on timeout, what the page showed last. */
    private fun rows(page: Activity, before: List<String>? = null): List<String> {
        var shown: List<String>? = null
        return try {
            api.awaitMain {
                idleFor(100)
                shownViews(page.window.decorView, TextView::class.java).filter { it.id == R.id.nameView && onShownPage(it) }
                    .map { it.text.toString() }.also { shown = it }.takeIf { it.isNotEmpty() && it != before }
            }
        } catch (e: AssertionError) {
            val tabs = shownViews(page.window.decorView, com.netease.buff.widget.view.TabItemView::class.java).filter { it.isSelected }
            throw AssertionError("rows still $shown (before: $before), selected tabs ${tabs.map { it.textView.text }}, texts shown: " +
                shownViews(page.window.decorView, TextView::class.java).filter { onShownPage(it) }.map { it.text.toString() }, e)
        }
    }

    private companion object {
        const val DAY = 24 * 3600L
    }
}
