package com.netease.buff.backpack

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.widget.view.TabItemView
import features.AppFeatureFlags
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.syncSwitches
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ServerState

/** The main screen's backpack page shows the signed-in user's items of the current game, and a tapped item is selected for selling or retrieval. */
@RunWith(RobolectricTestRunner::class)
class BackpackTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun backpackTabShowsTheUsersItemsAndSelectsOne() {
        val user = api.signIn()
        AppFeatureFlags.store.notifyLogin(user.id, api.state.sessions.entries.first { it.value == user.id }.key)
        val csgo = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        val dota2 = api.state.goods.values.first { it.game == "dota2" }
        for (goods in csgo + dota2) {
            val item = ServerState.BackpackItem(api.state.newId("P"), user.id, goods.id, api.state.newId("A"))
            api.state.backpack[item.id] = item
        }

        // The backpack is switched on for this user in CS (the user meta the main screen syncs).
        api.state.userMeta[user.id] = mutableMapOf("buff_backpack_switch" to mapOf("csgo" to true))

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
        val backpackTab = api.awaitMain { idleFor(100); tabs(main.window.decorView).firstOrNull { it.hasText(main.getString(R.string.title_store_content)) } }
        backpackTab.performClick()
        settlePagers(main.window.decorView)
        val cards = api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.isNotEmpty() } }
        assertEquals(csgo.map { it.name }.toSet(), cards.map { it.nameText }.toSet())

        cards[0].performClick()
        idleFor(500)
        assertTrue(cards[0].checked)
    }

    @Test
    fun anotherScreensSyncOfItsOwnSwitchesKeepsTheBackpackOn() {
        val user = api.signInApp()
        api.state.userMeta[user.id] = mutableMapOf("buff_backpack_switch" to mapOf("csgo" to true), "allow_bundle_inventory" to mapOf("csgo" to false))
        api.syncSwitches(SwitchSettings.Key.BACKPACK_ENABLED)

        // The store tab's permission check asks for its own switches only.
        api.syncSwitches(SwitchSettings.Key.ALLOW_PACKAGE_DEAL, SwitchSettings.Key.ALLOW_BILL_ORDER_CONFIRM, SwitchSettings.Key.ALLOW_RENT_LISTING)

        assertEquals(true, UserInfoConfigStore.backpackEnabledConfig["csgo"])
    }

    private fun tabs(view: View): List<TabItemView> = shownViews(view, TabItemView::class.java)

    private fun View.hasText(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text
        is ViewGroup -> (0 until childCount).any { getChildAt(it).hasText(text) }
        else -> false
    }

}
