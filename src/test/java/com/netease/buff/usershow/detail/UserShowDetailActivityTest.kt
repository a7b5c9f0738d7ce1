/*
 * Tests UserShowDetailActivity against the rule's in-process server. Each test seeds users, goods,
 * shows and comments in the server state, then starts the page the way the app does. An
 * ActivityNavigator call on a host screen records a start, and Robolectric builds the activity
 * from that recorded intent. The page is opened either with an encoded show item or by id alone
 * through openById. Checks poll with awaitMain until the server state or the views reach the
 * expected value. awaitComment scrolls the list until a comment appears, and followButtonOf waits
 * for a usable Follow button.
 */
package com.netease.buff.usershow.detail

import app.listing.router.ActivityNavigator
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.openDiscoveryChannel
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.usershow.network.model.UserShowItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.comment_reply.ui.activity.CommentRelatedSellOrderActivity
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.syncSwitches
import com.netease.buff.account.network.SwitchSettings
import server.follows
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.ps.sly.candy.view.ProgressButton
import commentview.CommentView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.SocialActionRoutes
import server.addComment
import server.social
import server.addUserShow
import ui.dialog.FormEncoder

/**
 * A user show opened from a list shows the show it was handed and the server's comments on it; one
 * opened by its id alone is loaded from the server, and a show the server no longer has says so. A
 * like on the show or on a comment is counted on the server and shown; a comment's goods line, on a
 * show opened from the discovery tab's player shows, lists the comment's sell orders; a reader follows the
 * author from the show's card and from its page (the server keeps the follow, the button says so); the
 * author deletes the show from its menu. A reader who gave the author a remark reads the author by it.
 */
@RunWith(RobolectricTestRunner::class)
class UserShowDetailActivityTest {

    /**
     * The server state the tests seed and then check after clicks, such as likers, follows and the
     * deleted shows.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Signs out after each test; several tests sign in as a reader or as the author.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun showOpenedFromAListShowsItsCommentsFromTheServer() {
        val author = api.state.addUser("Collector", "10000000003")
        val goods = api.state.addGoods("csgo", "AK-47 | Redline")
        val show = api.state.addUserShow(author, "csgo", "My new skin", listOf(goods.id))
        val other = api.state.addUserShow(author, "csgo", "Older skin", listOf(goods.id))
        api.state.addComment("user_show", show.id, api.state.addUser("Fan", "10000000004"), "Looks great")
        api.state.addComment("user_show", other.id, author, "Not this one")
        // The item copies the seeded show's id, description and author, so the copy handed to the
        // page and the server's show describe the same show; replyCount 1 matches the one comment
        // seeded on it.
        val item = UserShowItem(
            appId = "730", game = "csgo", description = show.description,
            goods = mutableListOf(MarketGoodsPreviewItem(goods.id, "730", "csgo", goods.name, goods.iconUrl)),
            iconHeightOriginal = 100, iconUrl = "${api.baseUrl}/images/show.png", iconWidthOriginal = 100, id = show.id,
            publishTime = show.publishedAt, state = UserShowItem.ReviewStatus.PASSED.value, liked = false, likedCount = 0,
            replyCount = 1, userId = author.id,
        )

        // As a user show row does when tapped.
        val host = hostScreen()
        // encodedItem carries the display item through FormEncoder, so the page starts from the
        // handed show and still asks the server for comments by show.id.
        ActivityNavigator.openUserShowDetail(host, show.id, encodedItem = FormEncoder.encode(item.toDisplayItem()))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(UserShowDetailActivity::class.java.name, intent.component!!.className)
        // The intent is read from the host's shadow and built into a real activity, since nothing
        // else starts it.
        val screen = Robolectric.buildActivity(UserShowDetailActivity::class.java, intent).setup().get()

        api.awaitText(screen, "My new skin")
        awaitComment(screen, "Looks great")
        // The comment seeded on the other show must not appear, so the comments shown are only
        // those of this show's id.
        assertNull(findText(screen, "Not this one"))
    }

    @Test
    fun showOpenedByIdIsLoadedFromTheServerAndAGoneOneSaysSo() {
        val author = api.state.addUser("Collector", "10000000003")
        val show = api.state.addUserShow(author, "csgo", "Fresh from a case", listOf(api.state.addGoods("csgo", "M4A4 | Howl").id))
        api.state.addComment("user_show", show.id, author, "Lucky pull")

        // No encoded item is passed here, so the description can only come from the server's copy
        // of the show.
        val screen = openById(show.id)
        api.awaitText(screen, "Fresh from a case")
        awaitComment(screen, "Lucky pull")

        // "US404" is an id the state never created, so the server has no show under it and the
        // page must show its not-found text.
        val gone = openById("US404")
        api.awaitText(gone, gone.getString(com.netease.buff.R.string.userShow_notFound))
    }

    @Test
    fun likingTheShowIsCountedOnTheServerAndShown() {
        val show = api.state.addUserShow(api.state.addUser("Collector", "10000000003"), "csgo", "My new skin", listOf(api.state.addGoods("csgo", "AK-47 | Redline").id))
        val me = api.signInApp("Fan")
        val screen = openById(show.id)
        // Waits until the like view is visible and reads "0", the count for a show nobody has
        // liked yet.
        val like = api.awaitMain { idleFor(50); screen.findViewById<TextView>(R.id.like)?.takeIf { it.isShown && it.text.toString() == "0" } }

        like.performClick()

        // First the server must record the signed-in user among the show's likers; only then is
        // the view's count polled until it reads "1".
        api.awaitMain { idleFor(50); SocialActionRoutes.likers(api.state, SocialActionRoutes.USER_SHOW, show.id).takeIf { me.id in it } }
        api.awaitMain { idleFor(50); like.text.toString().takeIf { it == "1" } }
    }

    @Test
    fun aCommentIsLikedOnTheServer() {
        val author = api.state.addUser("Collector", "10000000003")
        val show = api.state.addUserShow(author, "csgo", "My new skin", listOf(api.state.addGoods("csgo", "AK-47 | Redline").id))
        val comment = api.state.addComment("user_show", show.id, author, "Mine is for sale")
        val me = api.signInApp("Fan")
        val screen = openById(show.id)
        // The comment's text is inside the row; rowOf gives the CommentView holding it, whose
        // likeView is clicked.
        val row = rowOf(awaitComment(screen, "Mine is for sale")) as CommentView

        row.likeView.performClick()
        // comment is the same object the server keeps, so its likers change in place when the like
        // arrives.
        api.awaitMain { idleFor(50); comment.likers.takeIf { me.id in it } }
        // Read once, after the server holds the like, with no further wait.
        assertEquals("1", row.likeView.text.toString())
    }

    @Test
    fun aCommentsGoodsLineOnAShowFromThePlayerShowsListsItsSellOrders() {
        val author = api.state.addUser("Collector", "10000000003")
        val goods = api.state.addGoods("csgo", "AK-47 | Redline")
        val show = api.state.addUserShow(author, "csgo", "My new skin", listOf(goods.id))
        // Links one sell order at 12.50 of the show's own goods, by the author, to the comment, so
        // its goods line has something to list.
        api.state.addComment("user_show", show.id, author, "Mine is for sale").sellOrderIds = listOf(api.state.addSellOrder(goods.id, author.id, "12.50").id)
        // The show must be opened from this channel's list, not by id, for its comments to carry
        // the goods line this test taps.
        val main = api.openDiscoveryChannel(RuntimeEnvironment.getApplication().getString(R.string.userShow_listTitle))
        clickable(api.awaitText(main, "My new skin")).performClick()
        // The list's tap records a start on the main screen, and that intent is built into the
        // detail page.
        val screen = Robolectric.buildActivity(UserShowDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        // !! fails the test when the comment row has no text with the goods name.
        findText(rowOf(awaitComment(screen, "Mine is for sale")), goods.name)!!.performClick()
        val list = Robolectric.buildActivity(CommentRelatedSellOrderActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()

        // Waits for at least one goods card to be visible on the sell order page.
        val cards = api.awaitMain { idleFor(100); shownCards(list.window.decorView).takeIf { it.isNotEmpty() } }
        // Exactly one card is expected, named after the linked order's goods.
        assertEquals(listOf(goods.name), cards.map { it.nameText.toString() })
    }

    @Test
    fun aReaderFollowsTheAuthorFromTheShowsCardAndFromItsPage() {
        val author = api.state.addUser("Collector", "10000000003")
        val show = api.state.addUserShow(author, "csgo", "My new skin", listOf(api.state.addGoods("csgo", "AK-47 | Redline").id))
        val me = api.signInApp("Fan")
        // The server's user meta turns the follow flag on for the reader.
        api.state.userMeta[me.id] = mutableMapOf("allow_social_follow_user" to true)
        // Synced before the channel opens, so the list is built with the follow switch already on.
        api.syncSwitches(SwitchSettings.Key.ALLOW_SOCIAL_FOLLOW_USER)
        val main = api.openDiscoveryChannel(RuntimeEnvironment.getApplication().getString(R.string.userShow_listTitle))
        // The already-following label, looked for after each follow.
        val following = main.getString(R.string.follow_status_already)

        // The Follow button inside the show's card in the list.
        followButtonOf(rowOf(api.awaitText(main, "My new skin"))).performClick()
        // The server must list the author among the reader's follows.
        api.awaitMain { idleFor(50); api.state.follows[me.id]?.takeIf { author.id in it } }
        // The card is found again on each pass and polled until it holds the already-following
        // label.
        api.awaitMain { idleFor(50); findText(rowOf(api.awaitText(main, "My new skin")), following) }

        // The show's page, once the author is no longer followed.
        api.state.follows.clear()
        // Opened after follows were cleared, so the page's button starts at Follow again;
        // followButtonOf only accepts a button with that text.
        val screen = openById(show.id)
        followButtonOf(screen.window.decorView).performClick()
        api.awaitMain { idleFor(50); api.state.follows[me.id]?.takeIf { author.id in it } }
        api.awaitMain { idleFor(50); findText(screen, following) }
    }

    @Test
    fun aShowsAuthorReadsAsTheRemarkTheReaderGaveThem() {
        val author = api.state.addUser("Collector", "10000000003")
        api.state.addUserShow(author, "csgo", "My new skin", listOf(api.state.addGoods("csgo", "AK-47 | Redline").id))
        val me = api.signInApp("Fan")
        // Remarks are keyed by the reader's id and then the author's id, so only this reader sees
        // "Old friend".
        api.state.userRemarks[me.id] = mutableMapOf(author.id to "Old friend")
        val main = api.openDiscoveryChannel(RuntimeEnvironment.getApplication().getString(R.string.userShow_listTitle))

        val card = rowOf(api.awaitText(main, "My new skin"))
        // The card's name field shows the remark rather than the author's nickname "Collector".
        assertEquals("Old friend", card.findViewById<TextView>(R.id.userName).text.toString())
    }

    /** The comment [text] on the show's page, the list swiped down to it as a user does (the show's picture fills the first screen). */
    private fun awaitComment(screen: UserShowDetailActivity, text: String): TextView = api.awaitMain {
        // Lets the page run 50 ms on each pass before looking.
        idleFor(50)
        // When the text is not found yet, the list is scrolled 200 pixels down and null is
        // returned, so awaitMain tries again further down; also runs the scroll and still yields
        // null.
        findText(screen, text) ?: null.also { screen.findViewById<RecyclerView>(R.id.list).scrollBy(0, 200) }
    }

    /** The Follow button under [root], once it shows with a size. */
    private fun followButtonOf(root: View): TextView = api.awaitMain {
        idleFor(50)
        // A button counts only when shown with a size and reading the Follow label, so one that
        // already reads as following is passed over.
        root.findViewById<TextView>(R.id.followButton)?.takeIf { it.isShownWithSize() && it.text.toString() == root.context.getString(R.string.follow_status_follow) }
    }

    @Test
    fun theAuthorDeletesTheShowFromItsMenu() {
        val me = api.signInApp("Collector")
        val show = api.state.addUserShow(me, "csgo", "My new skin", listOf(api.state.addGoods("csgo", "AK-47 | Redline").id))
        val screen = openById(show.id)
        api.awaitText(screen, "My new skin")

        // The second toolbar icon opens the show's menu as an AlertDialog.
        screen.findViewById<View>(R.id.toolbarIcon2).performClick()
        // !! fails the test when the dialog has no delete text.
        var delete: View = findText((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView, screen.getString(R.string.delete))!!
        // The delete text sits inside a ProgressButton, and the walk up the parents clicks that
        // button itself.
        while (delete !is ProgressButton) delete = delete.parent as View
        delete.performClick()

        // Waits until the server's user shows no longer hold the id.
        api.awaitMain { idleFor(50); (show.id !in api.state.social.userShows).takeIf { it } }
        // The page finishes itself once the show is gone.
        api.awaitMain { idleFor(50); screen.isFinishing.takeIf { it } }
    }

    /**
     * Opens the page with the id alone, so everything shown is loaded from the server.
     */
    private fun openById(id: String): UserShowDetailActivity {
        val host = hostScreen()
        ActivityNavigator.openUserShowDetail(host, id)
        return Robolectric.buildActivity(UserShowDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }
}
