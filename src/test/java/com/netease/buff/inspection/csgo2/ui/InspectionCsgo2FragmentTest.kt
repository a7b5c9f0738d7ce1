package com.netease.buff.inspection.csgo2.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.usercenter.UserFragment
import com.netease.buff.R
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Cs2Inspection
import server.cs2Inspections

/**
 * The CS2 inspection list, opened from its tile in the Me tab, shows the user's inspected assets: a finished one opens its picture (a
 * tap on it closes the picture), one still being inspected only says so.
 */
@RunWith(RobolectricTestRunner::class)
class InspectionCsgo2FragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun inspectedAssetOpensItsPictureAndOneBeingInspectedOnlySaysSo() {
        val user = api.signInApp()
        val (done, pending, othersAsset) = api.state.goods.values.filter { it.game == "csgo" }.take(3)
        val other = api.state.users.values.first { it.id != user.id }
        listOf(
            Cs2Inspection("I1", user.id, "A901", done.id, Cs2Inspection.INSPECTED, "https://files.example/inspect/A901.png"),
            Cs2Inspection("I2", user.id, "A902", pending.id),
            Cs2Inspection("I3", other.id, "A903", othersAsset.id, Cs2Inspection.INSPECTED, "https://files.example/inspect/A903.png"),
        ).forEach { api.state.cs2Inspections[it.id] = it }

        val page = openFromTheMeTab()
        val cards = api.awaitMain { idleFor(100); shownCards(page.window.decorView).filter { it.nameText.isNotEmpty() }.takeIf { it.size >= 2 } }
        assertEquals(setOf(done.name, pending.name), cards.map { it.nameText }.toSet())

        cards.first { it.nameText == pending.name }.performClick()
        idleFor()
        assertEquals(page.getString(R.string.inspecting_toast), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)

        cards.first { it.nameText == done.name }.performClick()
        idleFor()
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(InspectImageGalleryActivity::class.java.name, opened.component?.className)
        val gallery = Robolectric.buildActivity(InspectImageGalleryActivity::class.java, opened).setup().get()
        val images = gallery.findViewById<RecyclerView>(R.id.images)
        assertEquals(1, images.adapter!!.itemCount)
        api.awaitMain { idleFor(100); images.getChildAt(0) }.performClick()
        assertTrue(gallery.isFinishing)
    }

    /**
     * Opens the inspection from its tile in the Me tab, the first of the group named as `user_page_inspect` in the server's
     * default launch config (as fetched by an earlier start).
     */
    private fun openFromTheMeTab(): InspectionCsgo2Activity {
        api.execute(AppConfigRequest())
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        val me = api.awaitMain { idleFor(100); main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().singleOrNull()?.view }
        val title = api.awaitMain { idleFor(100); findText(me, main.getString(R.string.user_page_inspect)) }
        // Below the group's title: its divider, then its first row of tiles.
        val grid = title.parent as ViewGroup
        idleFor(1000)
        (grid.getChildAt(grid.indexOfChild(title) + 2) as ViewGroup).getChildAt(0).performClick()
        val opened = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == InspectionCsgo2Activity::class.java.name } }
        return Robolectric.buildActivity(InspectionCsgo2Activity::class.java, opened).setup().get()
    }
}
