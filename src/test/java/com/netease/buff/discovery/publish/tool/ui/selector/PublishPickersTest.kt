/*
 * Signs in a writer, seeds a topic, and drives the post editor through its topic, goods and
 * listing pickers against the fake server. Each picker is its own activity started for result. The
 * test builds it from the recorded intent, taps a card and the finish button, and hands the
 * picker's result intent back to the editor with receiveResult, after which the choice sits in
 * PicUploadManager's selection. Publishing then sends the post, and the tests poll the server
 * until a post with the typed text appears. tearDown clears the upload manager and the saved
 * editor site, which are static state that would otherwise reach the next test.
 */
package com.netease.buff.discovery.publish.tool.ui.selector

import android.app.Activity
import android.view.View
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.topic.model.TopicPostPublishEditSite
import com.netease.buff.topic.ui.TopicListActivity
import com.netease.buff.topic.ui.TopicPostPublishActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import res.IdR
import res.StringR
import server.ServerState
import server.addTopic
import server.social
import service.PicUploadManager

/**
 * The post editor's pickers: a goods, or one of the writer's listings, tapped there and confirmed
 * comes back to the editor and is published with the post; tapping the same goods again is refused.
 */
@RunWith(RobolectricTestRunner::class)
class PublishPickersTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        PicUploadManager.clear()
        TopicPostPublishEditSite.saved = null
        signOutApp()
    }

    @Test
    fun aPickedGoodsIsPublishedWithThePost() {
        api.signInApp("Writer")
        api.state.addTopic("csgo", "Trading tips")
        // Uses the first seeded csgo goods, matching the topic's game.
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val editor = openEditor()

        val (pick, picker) = openPicker(editor)
        tap(card(picker, goods.name))
        tap(picker.findViewById(IdR.selectorFinishButton))
        // Robolectric does not return results by itself, so the picker's result is delivered to
        // the editor by hand. Without it, the selection stays empty.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The editor has put the returned goods into PicUploadManager.selectedGoods.
        assertEquals(listOf(goods.id), PicUploadManager.selectedGoods.value.map { it.goods.id })

        editor.editText.setText("Look at this one")
        tap(editor.findViewById(R.id.publishButton))

        // Publishing is asynchronous, so the poll ends once a post with the typed content is on
        // the server.
        val post = api.awaitMain { idleFor(50); api.state.social.posts.values.firstOrNull { it.content == "Look at this one" } }
        // The published post carries exactly the picked goods id.
        assertEquals(listOf(goods.id), post.goodsIds)
    }

    @Test
    fun theSameGoodsIsNotPickedTwice() {
        api.signInApp("Writer")
        api.state.addTopic("csgo", "Trading tips")
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val editor = openEditor()

        val (pick, picker) = openPicker(editor)
        val card = card(picker, goods.name)
        // The first tap selects the card. The second is refused, and a goods-already-selected
        // toast is shown.
        tap(card)
        tap(card)
        assertEquals(picker.getString(StringR.goodsAlreadySelected), ShadowToast.getTextOfLatestToast())
        tap(picker.findViewById(IdR.selectorFinishButton))
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // Only one entry comes back, even after the refused second tap.
        assertEquals(listOf(goods.id), PicUploadManager.selectedGoods.value.map { it.goods.id })
    }

    @Test
    fun aPickedSellOrderIsPublishedWithThePost() {
        val me = api.signInApp("Writer")
        // allowSellOrder lets this topic take listings, which the listing picker below needs.
        api.state.addTopic("csgo", "Show your shelf", allowSellOrder = true)
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // The picker lists the writer's listings delivered by hand.
        val order = ServerState.SellOrder(api.state.newId("S"), goods.id, me.id, "12.00", api.state.newId("A"), mode = "manual")
        api.state.sellOrders[order.id] = order
        val editor = openEditor("Show your shelf")

        tap(editor.findViewById(R.id.addSelling))
        val pick = shadowOf(editor).nextStartedActivityForResult
        // Listings use their own picker activity and their own finish button id.
        assertEquals(SelectorSellingPickerActivity::class.java.name, pick.intent.component!!.className)
        val picker = Robolectric.buildActivity(SelectorSellingPickerActivity::class.java, pick.intent).setup().get()
        tap(card(picker, goods.name))
        tap(picker.findViewById(R.id.finishView))
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The returned listing lands in selectedSellOrders, matched here by its id.
        assertEquals(listOf(order.id), PicUploadManager.selectedSellOrders.value.map { it.id })

        editor.editText.setText("On my shelf now")
        tap(editor.findViewById(R.id.publishButton))

        val post = api.awaitMain { idleFor(50); api.state.social.posts.values.firstOrNull { it.content == "On my shelf now" } }
        assertEquals(listOf(order.id), post.sellOrderIds)
    }

    /** The post editor as the screens offering "publish a post" open it, with [topic] picked from the topic list. */
    private fun openEditor(topic: String = "Trading tips"): TopicPostPublishActivity {
        val host = hostScreen()
        TopicPostPublishActivity.launch(host)
        val editor = Robolectric.buildActivity(TopicPostPublishActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // A long idle lets the editor finish setting up before the title bar is tapped.
        idleFor(1_000)
        // The title bar's first child opens the topic list for result.
        editor.titleBarContainer.getChildAt(0).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        val topics = Robolectric.buildActivity(TopicListActivity::class.java, pick.intent).setup().get()
        // Tapping the row with the topic's title picks it, and its result is then handed back to
        // the editor.
        rowOf(api.awaitText(topics, topic)).performClick()
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(topics).resultIntent)
        return editor
    }

    /** Taps the editor's goods button and opens the picker it starts. */
    private fun openPicker(editor: TopicPostPublishActivity): Pair<org.robolectric.shadows.ShadowActivity.IntentForResult, SelectorGoodsPickerActivity> {
        tap(editor.findViewById(R.id.addGoods))
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(SelectorGoodsPickerActivity::class.java.name, pick.intent.component!!.className)
        return pick to Robolectric.buildActivity(SelectorGoodsPickerActivity::class.java, pick.intent).setup().get()
    }

    /** The shown goods card named [name] in [picker], once the list has loaded. */
    private fun card(picker: Activity, name: String): View = try {
        // Polls until a shown card has exactly this name.
        api.awaitMain { idleFor(50); shownCards(picker.window.decorView).firstOrNull { it.nameText == name } }
    } catch (e: AssertionError) {
        // On timeout, the rethrown error lists the shown card names and texts, so a failure shows
        // what the picker displayed instead.
        throw AssertionError("no card $name; cards: ${shownCards(picker.window.decorView).map { it.nameText }}; texts: ${shownTexts(picker.window.decorView)}", e)
    }

    /** Taps [view] once the clock is past the app's double-tap guard. */
    private fun tap(view: View) {
        idleFor(1_000)
        view.performClick()
        // The short idle after the click lets work the click posted run before the next step.
        idleFor(100)
    }
}
