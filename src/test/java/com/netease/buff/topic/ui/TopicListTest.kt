/*
 * Opens TopicListActivity through TopicSelector from a host screen, as a screen asking for a topic
 * would, and checks it against topics seeded on the fake server. The first case expects a tapped
 * csgo topic to finish the screen with an OK result holding its id. The second expects sell-order
 * mode to hide a topic without allowSellOrder and to flag the pick. The third loads the app config
 * and signs in, then expects the toolbar's first icon to start the topic search for a result.
 */
package com.netease.buff.topic.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.netease.buff.R
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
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
import server.addTopic
import topicselector.TopicSelector

/** The topic picker lists the current game's topics and hands the one tapped back to the screen that asked;
 * the sell-order mode offers only the topics that allow sell orders; with topics on in the launch config, its toolbar offers the topic search. */
@RunWith(RobolectricTestRunner::class)
class TopicListTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun tappedTopicGoesBackToTheCaller() {
        val tips = api.state.addTopic("csgo", "Trading tips")
        // A dota2 topic beside the csgo one; its absence below shows the list keeps to the current
        // game.
        api.state.addTopic("dota2", "Hero builds")
        val picker = openPicker(TopicSelector.Mode.PICK)

        rowOf(api.awaitText(picker, "Trading tips")).performClick()

        assertNull(findText(picker, "Hero builds"))
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(tips.id, shadowOf(picker).resultIntent.getStringExtra("topic id"))
    }

    @Test
    fun sellOrderPickOffersOnlyTopicsThatAllowThem() {
        api.state.addTopic("csgo", "Skin art")
        api.state.addTopic("csgo", "Trading tips", allowSellOrder = true)
        val picker = openPicker(TopicSelector.Mode.PICK_WITH_ALLOW_ADD_SELLING)

        rowOf(api.awaitText(picker, "Trading tips")).performClick()

        assertNull(findText(picker, "Skin art"))
        assertTrue(shadowOf(picker).resultIntent.getBooleanExtra("topic allow sell order", false))
    }

    @Test
    fun theLaunchConfigsTopicsOfferTheTopicSearch() {
        // Fetches the app config from the fake server before the picker opens, since the toolbar
        // icon checked below is expected to follow it.
        api.execute(AppConfigRequest())
        api.signInApp()
        val picker = openPicker(TopicSelector.Mode.PICK)
        // Gives the screen a second of simulated time to load before its toolbar is checked.
        idleFor(1000)

        val search = picker.findViewById<View>(R.id.toolbarIcon1)
        assertTrue(search.isShown)
        search.performClick()
        idleFor(100)
        assertEquals(TopicListSearchActivity::class.java.name, shadowOf(picker).nextStartedActivityForResult.intent.component?.className)
    }

    /** Opens the topic list as [TopicSelector] asks for it from another screen. */
    private fun openPicker(mode: TopicSelector.Mode): TopicListActivity {
        val host = hostScreen()
        TopicSelector.launch(host, mode, 7)
        // TopicSelector starts the list for a result, so its intent comes from
        // nextStartedActivityForResult and is built into the activity directly.
        val intent: Intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(TopicListActivity::class.java, intent).setup().get()
    }
}
