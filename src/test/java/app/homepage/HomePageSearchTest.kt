package app.homepage

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import com.netease.buff.R
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.search.HomePageSearchView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.switchGame
import com.netease.buff.text_search.activity.SearchActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The market home's search bar (above the server's banners): one touch opens the search, and a text searched there lists its goods. */
@RunWith(RobolectricTestRunner::class)
class HomePageSearchTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun textSearchedFromTheHomeBarListsItsGoods() {
        val goods = api.state.goods.values.first { it.name.contains("Redline") }
        val main = api.startMainFromLauncher()

        // The market's selling list slides in over the home page with the search's goods.
        showResults(main, main.findViewById(R.id.marketSellingContainer), goods.name)
    }

    @Test
    fun backOnTheSearchResultsShowsHomeWithTheAppStillOpen() {
        val goods = api.state.goods.values.first { it.name.contains("Redline") }
        // A finger on the screen puts it in touch mode, where the home's tab strip holds no focus to take the key.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val main = api.startMainFromLauncher()
        val selling = main.findViewById<View>(R.id.marketSellingContainer)

        // The system Back, then the results' back arrow: each closes the results, not the app.
        showResults(main, selling, goods.name)
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { main.window.decorView.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        assertHomeShown(main, selling, "the system Back")

        showResults(main, selling, goods.name)
        touch(main, shownViews(selling, ToolbarView::class.java).first().drawerIconView)
        assertHomeShown(main, selling, "the back arrow")
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun backOnResultsOpenedAgainAfterAGameSwitchInTheStoreShowsHome() {
        api.signInApp()
        val goods = api.state.goods.values.first { it.name.contains("Redline") }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val main = api.startMainFromLauncher()
        val selling = main.findViewById<View>(R.id.marketSellingContainer)
        val bar = main.findViewById<ViewGroup>(R.id.bottomNavigation)

        // The results stay open as Store is touched; a game switch there closes them, then Home is touched and searched again.
        showResults(main, selling, goods.name)
        bar.getChildAt(3).performClick()
        switchGame(main, "Dota 2")
        api.awaitMain { idleFor(100); selling.takeIf { it.visibility != View.VISIBLE } }
        switchGame(main, "CS2")
        bar.getChildAt(0).performClick()
        showResults(main, selling, goods.name)
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { main.window.decorView.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        assertHomeShown(main, selling, "the system Back")
    }

    /** Touches the home's search field, searches "redline" and waits for its goods in the results. */
    private fun showResults(main: MainActivity, selling: View, name: String) {
        val bar = api.awaitMain { idleFor(100); shownViews(main.window.decorView, HomePageSearchView::class.java).firstOrNull() }
        idleFor(1000)
        touch(main, bar.findViewById(R.id.searchEditText))
        idleFor()
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val field = search.findViewById<EditText>(R.id.editText)
        field.setText("redline")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        api.awaitMain { idleFor(100); shownCards(selling).map { it.nameText.toString() }.takeIf { it == listOf(name) } }
        idleFor(500)
    }

    /** One finger touch on [view], through the window. */
    private fun touch(main: MainActivity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, it, at[0] + 5f, at[1] + 5f, 0)) }
    }

    private fun assertHomeShown(main: MainActivity, selling: View, back: String) {
        idleFor(500)
        assertFalse("$back closed the app", main.isFinishing)
        assertFalse("$back left the results shown", selling.isShown)
        assertTrue("$back shows no home search field", shownViews(main.window.decorView, HomePageSearchView::class.java).any { it.isShownWithSize() })
    }
}
