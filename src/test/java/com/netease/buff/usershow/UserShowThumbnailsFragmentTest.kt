package com.netease.buff.usershow

import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import router.UserShowRouter
import server.addUserShow

/** A user's page lists the user shows that user published in the game, from the server. */
@RunWith(RobolectricTestRunner::class)
class UserShowThumbnailsFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun userPageListsThatUsersShowsOfTheGame() {
        val author = api.state.addUser("Collector", "10000000003")
        val other = api.state.addUser("Someone", "10000000004")
        val rifle = api.state.addGoods("csgo", "AK-47 | Redline")
        val hero = api.state.addGoods("dota2", "Arcana")
        api.state.addUserShow(author, "csgo", "Redline at dusk", listOf(rifle.id))
        api.state.addUserShow(author, "csgo", "Clean inventory", listOf(rifle.id))
        api.state.addUserShow(author, "dota2", "Arcana glow", listOf(hero.id))
        api.state.addUserShow(other, "csgo", "Not mine", listOf(rifle.id))

        val host = hostScreen()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, UserShowRouter.showsFragment("csgo", UserShowRouter.Source.USER_PAGE, author.id, listOf("csgo", "dota2")))
            .commitNow()

        api.awaitText(host, "Redline at dusk")
        api.awaitText(host, "Clean inventory")
        assertNull(findText(host, "Arcana glow"))
        assertNull(findText(host, "Not mine"))
    }
}
