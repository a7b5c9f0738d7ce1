package com.netease.buff.backpack

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.netease.buff.R
import com.netease.buff.entry.MainActivity
import com.netease.buff.entry.SplashActivity
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.widget.view.TabItemView
import features.AppFeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ServerState
import java.time.Duration

/** The main screen's backpack page shows the signed-in user's items of the current game, and a tapped item is selected for selling or retrieval. */
@RunWith(RobolectricTestRunner::class)
class BackpackTest {

    @get:Rule
    val api = ApiServerRule()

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

        val main = startFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
        val backpackTab = api.awaitMain { idle(100); tabs(main.window.decorView).firstOrNull { it.hasText(main.getString(R.string.title_store_content)) } }
        backpackTab.performClick()
        settlePagers(main.window.decorView)
        val cards = api.awaitMain { idle(100); cards(main.window.decorView).takeIf { it.isNotEmpty() } }
        assertEquals(csgo.map { it.name }.toSet(), cards.map { it.nameText }.toSet())

        cards[0].performClick()
        idle(500)
        assertTrue(cards[0].checked)
    }

    private fun startFromLauncher(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        val next = api.awaitMain { idle(200); shadowOf(splash).nextStartedActivity }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    private fun cards(view: View): List<AssetView> = views(view, AssetView::class.java).filter { onShownPage(it) }

    /** Runs the pagers' scroll frames, as drawing does, so a page slide finishes. */
    private fun settlePagers(root: View) = repeat(20) {
        idle(50)
        views(root, ViewPager::class.java).forEach { it.computeScroll() }
    }

    /** Whether [view] sits on the shown page of every pager above it (a pager lays its neighbouring pages out beside it). */
    private fun onShownPage(view: View): Boolean {
        var child = view
        var parent = view.parent
        while (parent is View) {
            if (parent is ViewPager && child.left != parent.scrollX) return false
            child = parent
            parent = parent.parent
        }
        return true
    }


    private fun tabs(view: View): List<TabItemView> = views(view, TabItemView::class.java)

    private fun View.hasText(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text
        is ViewGroup -> (0 until childCount).any { getChildAt(it).hasText(text) }
        else -> false
    }

    /** The shown views of [type] under [view]. */
    private fun <T : View> views(view: View, type: Class<T>): List<T> = when {
        view.visibility != View.VISIBLE -> emptyList()
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
