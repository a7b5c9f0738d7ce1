/*
 * Checks that the column screen, started with a column id and a game, shows the column's title and
 * its articles of that game from the fake server. An article of another game that is in the
 * column, and an article left out of the column, must both be absent.
 */
package com.netease.buff.news.ui.activity.column

import android.content.Intent
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.addArticle
import server.addColumn

/** A column shows its title and its articles of the game asked for, from the server. */
@RunWith(RobolectricTestRunner::class)
class ColumnThemeDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun columnListsItsArticlesOfTheGame() {
        val first = api.state.addArticle("Major recap")
        val second = api.state.addArticle("Best rifles of the year")
        // In the column but of another game, so asking for csgo must leave it out.
        val dota = api.state.addArticle("Arcana guide", game = "dota2")
        // Never added to the column.
        api.state.addArticle("Not in the column")
        val column = api.state.addColumn("Weekly picks", first, second, dota)

        // The screen reads the column id and game from the "id" and "game" extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), ColumnThemeDetailActivity::class.java)
            .putExtra("id", column.id).putExtra("game", "csgo")
        val screen = Robolectric.buildActivity(ColumnThemeDetailActivity::class.java, intent).setup().get()

        api.awaitText(screen, "Major recap")
        api.awaitText(screen, "Best rifles of the year")
        api.awaitText(screen, "Weekly picks")
        // assertNull on findText checks that no shown view has these texts.
        assertNull(findText(screen, "Not in the column"))
        assertNull(findText(screen, "Arcana guide"))
    }
}
