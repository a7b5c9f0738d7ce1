package com.netease.buff.inventory.ui.fold

import android.view.View
import android.view.ViewGroup
import com.netease.buff.R
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.pickFoldMode
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addSteamAsset

/** In the fold mode picked on its search bar, the inventory shows identical items as one card, whose fold label opens the items of that stack alone. */
@RunWith(RobolectricTestRunner::class)
class InventoryFoldDetailTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        FilterHelper.clearConfigCache()
        signOutApp()
    }

    @Test
    fun aFoldedStackOpensOnItsItems() {
        val user = api.signInApp()
        val (stacked, other) = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        repeat(3) { api.state.addSteamAsset(user, stacked) }
        api.state.addSteamAsset(user, other)
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
        settlePagers(main.window.decorView)
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == 4 } }
        api.pickFoldMode(main.window.decorView)

        val stack = api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == 2 }?.single { it.nameText == stacked.name } }
        idleFor(1000)
        stack.findViewById<View>(R.id.fold).performClick()
        val detail = Robolectric.buildActivity(InventoryFoldDetailActivity::class.java, api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()

        val cards = api.awaitMain { idleFor(100); shownCards(detail.window.decorView).takeIf { it.isNotEmpty() } }
        assertEquals(List(3) { stacked.name }, cards.map { it.nameText })
    }
}
