package com.netease.buff.testing

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.netease.buff.market.search.HomePageSearchView
import com.netease.buff.R
import com.netease.buff.text_search.activity.SearchActivity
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

/** Starts the app from the launcher, searches [name] from the home page's search bar, and opens its goods page by a touch on its card. */
fun ApiServerRule.openGoodsFromMarket(name: String): MarketGoodsActivity {
    val main = startMainFromLauncher()
    val bar = awaitMain { idleFor(100); shownViews(main.window.decorView, HomePageSearchView::class.java).firstOrNull() }
    idleFor(1000)
    bar.findViewById<View>(R.id.searchEditText).performClick()
    val search = Robolectric.buildActivity(SearchActivity::class.java, awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()
    search.findViewById<EditText>(R.id.editText).apply { setText(name) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    val card = awaitMain { idleFor(100); shownCards(main.findViewById(R.id.marketSellingContainer)).firstOrNull { it.nameText.toString() == name } }
    idleFor(600)
    card.performClick()
    return Robolectric.buildActivity(MarketGoodsActivity::class.java, awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()
}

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

/** Taps the tab [title] on the shown page of [screen] until [shows] gives non-null (the tabs may be built again meanwhile). */
fun <T : Any> ApiServerRule.tapTabUntil(screen: Activity, title: String, shows: () -> T?): T = awaitMain {
    shownViews(screen.window.decorView, TabItemView::class.java).firstOrNull { it.textView.text.toString() == title && onShownPage(it) }?.performClick()
    settlePagers(screen.window.decorView)
    shows()
}

/** Taps [view] as a finger does: the nearest view that takes clicks, itself or an ancestor. */
fun tapClickable(view: android.view.View) {
    var target = view
    while (!target.hasOnClickListeners()) target = target.parent as android.view.View
    target.performClick()
}

/** Opens the filter page that a tap on [filterButton] of [screen] starts, and lets it settle. */
fun ApiServerRule.openFilterPage(screen: Activity, filterButton: android.view.View): com.netease.buff.market.filters.ui.FilterActivity {
    idleFor(600)
    filterButton.performClick()
    val intent = awaitMain { idleFor(100); shadowOf(screen).nextStartedActivity }
    return Robolectric.buildActivity(com.netease.buff.market.filters.ui.FilterActivity::class.java, intent).setup().get().also { idleFor(500) }
}

/** Accepts each prompt [screen] shows (OK of the latest dialog, half a second apart) until it starts another screen, and gives its intent. */
fun ApiServerRule.acceptPromptsUntilStarted(screen: Activity): android.content.Intent = awaitMain {
    idleFor(600)
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing }
        ?.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.performClick()
    shadowOf(screen).nextStartedActivity
}
