package com.netease.buff.usershow.detail

import app.listing.router.ActivityNavigator
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.usershow.network.model.UserShowItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addComment
import server.addUserShow
import ui.dialog.FormEncoder

/**
 * A user show opened from a list shows the show it was handed and the server's comments on it; one
 * opened by its id alone is loaded from the server, and a show the server no longer has says so.
 */
@RunWith(RobolectricTestRunner::class)
class UserShowDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun showOpenedFromAListShowsItsCommentsFromTheServer() {
        val author = api.state.addUser("Collector", "10000000003")
        val goods = api.state.addGoods("csgo", "AK-47 | Redline")
        val show = api.state.addUserShow(author, "csgo", "My new skin", listOf(goods.id))
        val other = api.state.addUserShow(author, "csgo", "Older skin", listOf(goods.id))
        api.state.addComment("user_show", show.id, api.state.addUser("Fan", "10000000004"), "Looks great")
        api.state.addComment("user_show", other.id, author, "Not this one")
        val item = UserShowItem(
            appId = "730", game = "csgo", description = show.description,
            goods = mutableListOf(MarketGoodsPreviewItem(goods.id, "730", "csgo", goods.name, goods.iconUrl)),
            iconHeightOriginal = 100, iconUrl = "${api.baseUrl}/images/show.png", iconWidthOriginal = 100, id = show.id,
            publishTime = show.publishedAt, state = UserShowItem.ReviewStatus.PASSED.value, liked = false, likedCount = 0,
            replyCount = 1, userId = author.id,
        )

        // As a user show row does when tapped.
        val host = hostScreen()
        ActivityNavigator.openUserShowDetail(host, show.id, encodedItem = FormEncoder.encode(item.toDisplayItem()))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(UserShowDetailActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(UserShowDetailActivity::class.java, intent).setup().get()

        api.awaitText(screen, "Looks great")
        api.awaitText(screen, "My new skin")
        assertNull(findText(screen, "Not this one"))
    }

    @Test
    fun showOpenedByIdIsLoadedFromTheServerAndAGoneOneSaysSo() {
        val author = api.state.addUser("Collector", "10000000003")
        val show = api.state.addUserShow(author, "csgo", "Fresh from a case", listOf(api.state.addGoods("csgo", "M4A4 | Howl").id))
        api.state.addComment("user_show", show.id, author, "Lucky pull")

        val screen = openById(show.id)
        api.awaitText(screen, "Fresh from a case")
        api.awaitText(screen, "Lucky pull")

        val gone = openById("US404")
        api.awaitText(gone, gone.getString(com.netease.buff.R.string.userShow_notFound))
    }

    private fun openById(id: String): UserShowDetailActivity {
        val host = hostScreen()
        ActivityNavigator.openUserShowDetail(host, id)
        return Robolectric.buildActivity(UserShowDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }
}
