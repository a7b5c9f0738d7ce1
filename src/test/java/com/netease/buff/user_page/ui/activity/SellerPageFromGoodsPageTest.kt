/*
 * Adds a seller with two csgo goods on sale at distinct prices and walks from the market to one
 * goods page. Tapping her name there leads to her user page, then to the shop search, each built
 * from the intent the previous screen started. Prices identify her rows: 3.00 belongs to Nova and
 * 7.00 to Sand Dune, so a shown or missing price tells which goods are listed.
 */
package com.netease.buff.user_page.ui.activity

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.like.CurrencyFormatter
import com.netease.buff.R
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.openGoodsFromMarket
import com.netease.buff.testing.shownViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState

/** From the market list, the seller's name on a goods page's sell-order row opens her page, which lists her items of that game and searches them. */
@RunWith(RobolectricTestRunner::class)
class SellerPageFromGoodsPageTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun sellersNameOnASellOrderRowOpensHerListingAndShopSearch() {
        val seller = api.state.addUser("Mira Sells", "10000000057")
        // Her rows show their prices: each of her goods has its own.
        val nova = api.state.addGoods("csgo", "Nova | Predator").also { api.state.addSellOrder(it.id, seller.id, "3.00") }
        api.state.addGoods("csgo", "P250 | Sand Dune").also { api.state.addSellOrder(it.id, seller.id, "7.00") }

        val goodsPage = api.openGoodsFromMarket(nova.name)
        // Waits for the first shown sell-order row; the 600 ms idle after it lets pending work on
        // the row finish before the tap.
        val row = api.awaitMain { idleFor(100); shownViews(goodsPage.window.decorView, GoodsItemFullWidthView::class.java).firstOrNull() }
        idleFor(600)
        findText(row, seller.nickname)!!.performClick()
        val opened = api.awaitMain { idleFor(100); shadowOf(goodsPage).nextStartedActivity }
        val page = Robolectric.buildActivity(UserPageActivity::class.java, opened).setup().get()

        api.awaitText(page, CurrencyFormatter.formatCurrencyString("3.00"))
        api.awaitText(page, CurrencyFormatter.formatCurrencyString("7.00"))
        // The expected thumbnail count is taken from the server's on-sale orders of this seller
        // rather than fixed, so it follows whatever the seeding helpers put on sale.
        val onSale = api.state.sellOrders.values.count { it.sellerId == seller.id && it.state == ServerState.STATE_ON_SALE }
        assertEquals(onSale, shownViews(page.window.decorView, AssetThumbView::class.java).size)

        // One second of clock passes before tapping the search bar.
        idleFor(1000)
        page.findViewById<TextView>(R.id.searchEditText).performClick()
        val search = Robolectric.buildActivity(ShopSearchActivity::class.java, api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }).setup().get()
        // The query "sand" matches only P250 | Sand Dune, so its 7.00 must appear and Nova's 3.00
        // must not.
        search.findViewById<EditText>(R.id.editText).apply { setText("sand") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        api.awaitText(search, CurrencyFormatter.formatCurrencyString("7.00"))
        assertNull(findText(search, CurrencyFormatter.formatCurrencyString("3.00")))
    }
}
