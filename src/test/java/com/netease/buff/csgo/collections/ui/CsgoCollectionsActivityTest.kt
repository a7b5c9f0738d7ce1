package com.netease.buff.csgo.collections.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.userCenter.settings.SettingsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The collections page, opened by its link, lists the server's weapon case collections on its first tab. */
@RunWith(RobolectricTestRunner::class)
class CsgoCollectionsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun linkOpensTheWeaponCaseCollections() {
        api.signInApp()
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // !! fails the test if the link string does not parse into an Entry.
        Entry.fromUriString("buff://csgo_container_list")!!.launch(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(CsgoCollectionsActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(CsgoCollectionsActivity::class.java, intent).setup().get()

        val names = api.awaitMain {
            // Advances the main looper 100 ms per pass so queued loading and layout can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shownNames(page.window.decorView).takeIf { it.containsAll(listOf("Operation Phoenix Weapon Case", "Revolution Case", "Recoil Case")) }
        }
        // In the server's order; the pager may also lay out the next tabs beside it.
        assertEquals(listOf("Operation Phoenix Weapon Case", "Revolution Case", "Recoil Case"), names.filter { it.endsWith(" Case") })
    }

    /** The names of the collection cells on screen. */
    private fun shownNames(root: View): List<String> {
        // Collects, in a depth-first walk from root, the text of every shown view with id
        // nameView; the cast assumes such views are TextViews.
        val found = mutableListOf<String>()
        fun walk(view: View) {
            if (view.id == R.id.nameView && view.isShown) found += (view as TextView).text.toString()
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
        return found
    }
}
