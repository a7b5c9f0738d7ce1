/*
 * Opens the background picker from its launch intent and waits for the list to hold exactly three
 * rows. It taps the second row, then checks that the thumbnail manager's URL and the check marks
 * follow. Rows are found by walking the decor view down to a RecyclerView and keeping the children
 * that hold a background view.
 */
package com.netease.buff.settings_preferences.ui.activity.assetBackground

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.like.InspectionThumbnailManager
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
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
import server.inspectionBackgrounds

/** The background picker lists the server's backgrounds; tapping one makes it the screenshots' background and moves the check mark to it. */
@RunWith(RobolectricTestRunner::class)
class InspectionThumbnailBackgroundPickerActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun tappingABackgroundPicksItAndChecksIt() {
        api.signInApp()
        val host = hostScreen()
        InspectionThumbnailBackgroundPickerActivity.launch(host)
        val picker = Robolectric.buildActivity(InspectionThumbnailBackgroundPickerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The polled block returns the rows only once there are three; the tap index and the
        // expected check list below both assume three.
        val rows = api.awaitMain { idleFor(100); backgroundRows(picker.window.decorView).takeIf { it.size == 3 } }

        idleFor(1000)
        rows[1].findViewById<View>(R.id.background).performClick()
        idleFor(100)

        // Index 1 on both sides: the second row tapped must match the server's second background.
        assertEquals(api.state.inspectionBackgrounds[1].url, InspectionThumbnailManager.url)
        // The rows are looked up again after the tap, so the check marks come from the list as it
        // stands now.
        val checked = backgroundRows(picker.window.decorView).map { it.findViewById<View>(R.id.checked).visibility == View.VISIBLE }
        assertEquals(listOf(false, true, false), checked)
    }

    /** The rows of the list that show a background, top to bottom. */
    private fun backgroundRows(root: View): List<View> = when {
        root is RecyclerView -> (0 until root.childCount).map { root.getChildAt(it) }.filter { it.findViewById<View>(R.id.background) != null }
        root is ViewGroup -> (0 until root.childCount).flatMap { backgroundRows(root.getChildAt(it)) }
        else -> emptyList()
    }
}
