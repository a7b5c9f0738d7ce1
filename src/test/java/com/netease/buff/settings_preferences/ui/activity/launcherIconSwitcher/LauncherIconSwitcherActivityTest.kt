/*
 * Builds the launcher-icon page directly, with no server or sign-in, and compares its checked rows
 * with the app's splash launcher activity. It expects exactly one row, labelled as the package
 * manager labels that activity and checked before and after a tap, with the component left
 * explicitly enabled.
 */
package com.netease.buff.settings_preferences.ui.activity.launcherIconSwitcher

import android.content.ComponentName
import android.content.pm.PackageManager
import android.widget.CheckedTextView
import com.netease.buff.entry.SplashActivity
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The launcher-icon page lists the app's launcher entries and keeps the picked one enabled. */
@RunWith(RobolectricTestRunner::class)
class LauncherIconSwitcherActivityTest {

    @Test
    fun theLauncherEntryIsListedAndStaysOnWhenPicked() {
        val page = Robolectric.buildActivity(LauncherIconSwitcherActivity::class.java).setup().get()
        idleFor(1000)
        val rows = shownViews(page.window.decorView, CheckedTextView::class.java)
        val launcher = ComponentName(page, SplashActivity::class.java)
        // The expected label comes from the package manager, so the test holds whatever the
        // label's text is.
        val label = page.packageManager.getActivityInfo(launcher, 0).loadLabel(page.packageManager).toString()
        assertEquals(listOf(label), rows.map { it.text.toString() })
        // single() also fails unless exactly one row is shown.
        assertTrue(rows.single().isChecked)

        rows.single().performClick()
        idleFor()
        // COMPONENT_ENABLED_STATE_ENABLED is distinct from the default state, so the tap must have
        // set the component on explicitly.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, page.packageManager.getComponentEnabledSetting(launcher))
        // The rows are looked up again after the tap, and the one row must still be checked.
        assertTrue(shownViews(page.window.decorView, CheckedTextView::class.java).single().isChecked)
    }
}
