package theme.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.entry.BottomNavigationView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.theme.ThemeItem
import com.netease.buff.theme.ThemeManager
import com.netease.buff.theme.ThemeState
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * From the settings hub the user opens the theme screen and picks a theme: it shows as the one in
 * use, and the main screen opened afterwards wears it (the dark classic theme relabels the home tab).
 */
@RunWith(RobolectricTestRunner::class)
class ThemeSettingsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        ThemeManager.select(ThemeItem(ThemeState.Light))
        signOutApp()
    }

    @Test
    fun darkThemePickedFromTheSettingsHubIsKeptForTheMainScreen() {
        api.signInApp()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        tap(settings.findViewById(R.id.switchTheme))
        val screen = Robolectric.buildActivity(ThemeSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()

        val dark = ThemeManager.themes().indexOfFirst { it.state == ThemeState.DarkClassic }
        tap(previewButton(screen, dark))

        assertEquals(screen.getString(R.string.msg_theme_preview_is_ub), previewButton(screen, dark).text.toString())
        assertEquals(screen.getString(R.string.msg_theme_preview_ub), previewButton(screen, 0).text.toString())
        val bar = shownViews(api.startMainFromLauncher().window.decorView, BottomNavigationView::class.java).single()
        assertTrue(shownTexts(bar).toString(), screen.getString(R.string.global_game_list) in shownTexts(bar))
    }

    /** The "use" button of the theme at [position] of the list, scrolled into view. */
    private fun previewButton(screen: ThemeSettingsActivity, position: Int): TextView {
        val list = screen.findViewById<RecyclerView>(R.id.list)
        list.scrollToPosition(position)
        idleFor(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.previewButton)
    }

    /** Taps [view] once the clock is past the app's double-tap guard. */
    private fun tap(view: View) {
        idleFor(1000)
        view.performClick()
        idleFor(100)
    }
}
