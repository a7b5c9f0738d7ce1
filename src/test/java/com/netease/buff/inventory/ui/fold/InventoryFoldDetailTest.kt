package com.netease.buff.inventory.ui.fold

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.listing.router.InventoryRouter
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.testing.ApiServerRule
import com.netease.ps.sparrow.activity.ActivityLaunchable
import features.AppFeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ServerState
import java.time.Duration

/** A folded stack of identical inventory items opens on the items of that stack alone. */
@RunWith(RobolectricTestRunner::class)
class InventoryFoldDetailTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun foldOpensOnItsItems() {
        val state = api.state
        val user = api.signIn()
        AppFeatureFlags.store.notifyLogin(user.id, state.sessions.entries.first { it.value == user.id }.key)
        val (stacked, other) = state.goods.values.filter { it.game == "csgo" }.take(2)
        repeat(3) { state.newId("A").let { id -> state.steamInventory[id] = ServerState.SteamAsset(id, user.id, stacked.id) } }
        state.steamInventory["A-other"] = ServerState.SteamAsset("A-other", user.id, other.id)

        val screen = open(stacked.id, stacked.name)
        val cards = api.awaitMain { idle(100); cards(screen.window.decorView).takeIf { it.isNotEmpty() } }

        assertEquals(List(3) { stacked.name }, cards.map { it.nameText })
    }

    /** Opens the fold as the inventory's fold label does. */
    private fun open(fold: String, name: String): InventoryFoldDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        var started: Intent? = null
        InventoryFoldDetailActivity.launch(object : ActivityLaunchable {
            override fun getLaunchableContext(): Context = app
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) { started = intent }
        }, fold, name, null, null, false, 0, 3, emptyMap(), "", emptyList(), null, InventoryRouter.PageType.STEAM_INVENTORY, null)
        return Robolectric.buildActivity(InventoryFoldDetailActivity::class.java, started!!).setup().get()
    }

    private fun cards(view: View): List<AssetView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is AssetView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
