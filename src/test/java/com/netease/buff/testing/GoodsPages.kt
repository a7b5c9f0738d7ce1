package com.netease.buff.testing

import android.app.Activity
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.widget.view.TabItemView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Opens the goods page of [goodsId] as the goods router does, from a plain screen. */
fun openGoodsPage(goodsId: String): MarketGoodsActivity {
    val host = hostScreen()
    MarketGoodsRouter.launchActivity(host, goodsId, gameId = null, initGoodsInfo = null)
    return Robolectric.buildActivity(MarketGoodsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
}

/** The titles of the tabs [page] shows, once it shows [waitFor]. */
fun ApiServerRule.tabTitles(page: Activity, waitFor: String): List<String> = awaitMain {
    idleFor(100)
    shownViews(page.window.decorView, TabItemView::class.java).map { it.textView.text.toString() }.takeIf { waitFor in it }
}

/** Waits for the tab [title] of [page], taps it, and lets the pager settle on its page. */
fun ApiServerRule.showTab(page: Activity, title: String) {
    tabTitles(page, title)
    shownViews(page.window.decorView, TabItemView::class.java).first { it.textView.text.toString() == title }.performClick()
    settlePagers(page.window.decorView)
}

/** Fetches the signed-in user's switches [keys] from the server into the app, as the app's syncer does. */
fun ApiServerRule.syncSwitches(vararg keys: SwitchSettings.Key) {
    var result: Any? = null
    CoroutineScope(Dispatchers.Unconfined).launch { result = SwitchSettings.syncer.sync(*keys) }
    val synced = awaitMain { result }
    check(synced is OkResult<*>) { "the user meta did not load: $synced" }
}
