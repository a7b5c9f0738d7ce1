package news

import android.content.Intent
import android.net.Uri
import com.netease.buff.R
import com.netease.buff.entry.MainActivity
import com.netease.buff.entry.SplashActivity
import com.netease.buff.news.ui.activity.column.ColumnThemeDetailActivity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.discoveryTab
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.topic.ui.TopicListFragment
import com.netease.buff.topic.ui.TopicListSearchActivity
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.openDiscoveryChannel
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.showChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.addArticle
import server.addColumn
import server.addMatch
import server.addTopic
import server.addTeam

/**
 * The discovery tab's channels: the current game's matches, its topics with their own search, no back arrow of a channel's own,
 * and its columns, which a `news_topics` link opens.
 */
@RunWith(RobolectricTestRunner::class)
class NewsFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Reads resources from the test application, so channel titles match the shown ones.
     */
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun matchChannelListsTodaysMatchesOfTheGame() {
        api.state.addMatch(api.state.addTeam("Natus Vincere"), api.state.addTeam("Team Vitality"))
        // A match of another game; its teams are expected to be absent from the opened channel.
        api.state.addMatch(api.state.addTeam("Team Spirit"), api.state.addTeam("Tundra"), game = "dota2")

        val main = api.openDiscoveryChannel(string(R.string.discovery_channel_match))

        api.awaitText(main, "Natus Vincere")
        api.awaitText(main, "Team Vitality")
        assertNull(findText(main, "Team Spirit"))
    }

    @Test
    fun topicChannelsSearchFindsATopic() {
        api.state.addTopic("csgo", "Trading tips")
        api.state.addTopic("csgo", "Skin art")
        api.signInApp()
        val main = api.openDiscoveryChannel(string(R.string.topic_title))

        // Waits until a topic is shown on the visible page before the fragment's toolbar is read.
        api.awaitMain { idleFor(100); findText(main, "Skin art")?.takeIf { onShownPage(it) } }
        // single() needs exactly one TopicListFragment under the discovery tab; viewToolbarIcon1
        // is the button used as search here.
        val search = main.discoveryTab()!!.childFragmentManager.fragments.filterIsInstance<TopicListFragment>().single().viewToolbarIcon1
        assertTrue(search.isShownWithSize() && onShownPage(search))
        search.performClick()
        idleFor(100)
        // The search screen is started for a result, so its intent is taken from the for-result
        // queue.
        val searchScreen = Robolectric.buildActivity(TopicListSearchActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val field = searchScreen.findViewById<EditText>(R.id.editText)
        field.setText("tips")
        // Submits through the IME search action, as pressing search on the keyboard does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        api.awaitText(searchScreen, "Trading tips")
        assertNull(findText(searchScreen, "Skin art"))
    }

    @Test
    fun topicUserShowAndMatchChannelsShowNoBackArrowOfTheirOwn() {
        val main = api.openDiscoveryChannel(null)

        // A back arrow on a channel's page would close the main screen.
        val withArrows = listOf(R.string.topic_title, R.string.userShow_listTitle, R.string.discovery_channel_match).map(::string).filter { channel ->
            api.showChannel(main, channel)
            // Lets the switched channel lay out before its toolbars are checked.
            idleFor(300)
            // A channel counts as having an arrow when a ToolbarView on the shown page has its
            // drawerIconView shown.
            shownViews(main.window.decorView, ToolbarView::class.java).any { onShownPage(it) && it.drawerIconView.isShown }
        }
        assertEquals(emptyList<String>(), withArrows)
    }

    @Test
    fun columnsLinkShowsTheColumnsOfTheGameAndOpensOne() {
        val column = api.state.addColumn("Weekly picks", api.state.addArticle("Major recap"))
        // A column on a dota2 article; the column channel is expected to leave it out.
        api.state.addColumn("Hero guides", api.state.addArticle("Arcana guide", game = "dota2"))
        // The link enters through the splash screen, which is expected to forward to MainActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("buff://news_topics"))).setup().get()
        val intent = api.awaitMain { idleFor(200); shadowOf(splash).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        api.showChannel(main, string(R.string.discovery_channel_column))

        val title = api.awaitText(main, "Weekly picks")
        assertNull(findText(main, "Hero guides"))
        rowOf(title).performClick()
        idleFor()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(ColumnThemeDetailActivity::class.java.name, detail.component?.className)
        // The detail screen must carry the tapped column's id in its id extra.
        assertEquals(column.id, detail.getStringExtra("id"))
    }
}
