/*
 * Opens the main screen from the launcher and waits for a csgo goods card. It then taps the game
 * icon, lays out the pop-up list by hand and clicks the row for the second game. Afterwards it
 * expects a dota2 goods card to show, PersistentConfig.currentGame to read "dota2", and no csgo
 * goods name among the shown cards. awaitShown wraps each wait so that a timeout reports the names
 * the cards did show.
 */
package com.netease.buff.market.view

import android.view.View
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.startMainFromLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The market's game switcher lists the games, and picking Dota 2 turns the market and the app to Dota 2's goods. */
@RunWith(RobolectricTestRunner::class)
class SwitchGamePopupViewTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun pickedGameReplacesTheMarketsGoods() {
        val csgo = api.state.goods.values.first { it.game == "csgo" }.name
        val dota2 = api.state.goods.values.first { it.game == "dota2" }.name
        val main = api.startMainFromLauncher()
        val root = main.window.decorView
        awaitShown(root, csgo)

        idleFor(600)
        val gameIcon = main.findViewById<View>(R.id.gameIcon)
        // When hidden, fails with each ancestor's class and visibility value, so the message
        // points to the hiding ancestor.
        check(gameIcon.isShown) { "the game switcher is hidden: " + generateSequence(gameIcon) { it.parent as? View }.joinToString { "${it.javaClass.simpleName}:${it.visibility}" } }
        gameIcon.performClick()
        // The icon opens a PopupWindow; the application's shadow gives the latest one, and its
        // content view is the list.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The pop-up's list lays its rows out as a window's drawing does.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        // Lays out at the measured size, at most 1080x1920 px, so the rows get bounds before a row
        // is clicked.
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        idleFor(600)
        // rowOf gives the row holding the text; the !! fails if no view reads "Dota 2".
        rowOf(findText(list, "Dota 2")!!).performClick()

        awaitShown(root, dota2)
        assertEquals("dota2", PersistentConfig.currentGame)
        // Compares by name, so any csgo card still shown fails the check.
        assertFalse(csgo in shownCards(root).map { it.nameText })
    }

    /** Waits until an item card under [root] shows the goods [name]. */
    private fun awaitShown(root: View, name: String) = try {
        api.awaitMain { idleFor(100); shownCards(root).firstOrNull { it.nameText == name } }
    } catch (e: AssertionError) {
        // Rethrows with the names the cards show, keeping the original failure as the cause.
        throw AssertionError("\"$name\" not shown; the cards show ${shownCards(root).map { it.nameText }}", e)
    }
}
