/*
 * Tests the user-show list fragment that UserShowRouter.showsFragment builds for a user page,
 * against the API server that the rule runs in the test's process. The first test seeds shows by
 * two users in two games and checks that the fragment shows only the given author's shows of the
 * game it was built for. The second signs in and opens the fragment for that user. It taps the
 * upload button, plays the picker's reply back to the host by hand through Robolectric, and checks
 * that the next screen is the CS publish activity carrying the picked goods.
 */
package com.netease.buff.usershow

import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import android.app.Activity
import android.view.View
import app.listing.router.UserProfileNavigator
import com.netease.buff.R
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.usershow.publish.UserShowCSGOPublishActivity
import com.netease.buff.usershow.publish.UserShowPickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.UserShowRouter
import server.addUserShow

/** A user's page lists the user shows that user published in the game, from the server; on my own page the upload button starts publishing one about a goods I pick. */
@RunWith(RobolectricTestRunner::class)
class UserShowThumbnailsFragmentTest {

    /**
     * Each test seeds this rule's server state and later reads it back, so what the app sent can
     * be checked there.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Runs after each test, including the one that never signs in, so no session reaches the next
     * test.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun userPageListsThatUsersShowsOfTheGame() {
        // Two users, so a show by someone else can prove the list is filtered by author.
        val author = api.state.addUser("Collector", "10000000003")
        val other = api.state.addUser("Someone", "10000000004")
        val rifle = api.state.addGoods("csgo", "AK-47 | Redline")
        // A dota2 show by the same author checks that the list is limited to the game passed first
        // to showsFragment, even though "dota2" is in the game list too.
        val hero = api.state.addGoods("dota2", "Arcana")
        api.state.addUserShow(author, "csgo", "Redline at dusk", listOf(rifle.id))
        api.state.addUserShow(author, "csgo", "Clean inventory", listOf(rifle.id))
        api.state.addUserShow(author, "dota2", "Arcana glow", listOf(hero.id))
        api.state.addUserShow(other, "csgo", "Not mine", listOf(rifle.id))

        val host = hostScreen()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, UserShowRouter.showsFragment("csgo", UserShowRouter.Source.USER_PAGE, author.id, listOf("csgo", "dota2")))
            .commitNow()

        // Both csgo shows by the author must appear; the asserts below run only after the list has
        // loaded.
        api.awaitText(host, "Redline at dusk")
        api.awaitText(host, "Clean inventory")
        assertNull(findText(host, "Arcana glow"))
        assertNull(findText(host, "Not mine"))
    }

    @Test
    fun myPagesUploadButtonPublishesAShowAboutThePickedGoods() {
        val me = api.signInApp("Collector")
        // Relies on the rule's state already holding an AK-47 goods; first throws if none matches.
        val rifle = api.state.goods.values.first { it.name.startsWith("AK-47") }
        val host = hostScreen()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, UserShowRouter.showsFragment("csgo", UserShowRouter.Source.USER_PAGE, me.id, listOf("csgo")))
            .commitNow()

        // awaitMain runs the block again until it returns non-null; the button counts only once
        // isShown is true, so the click lands on a visible button.
        val upload = api.awaitMain { idleFor(100); host.findViewById<View>(R.id.uploadButton)?.takeIf { it.isShown } }
        upload.performClick()
        // Null until the click's start has been recorded on the host's shadow; reading it consumes
        // that record.
        val pick = api.awaitMain { idleFor(50); shadowOf(host).nextStartedActivityForResult }
        val picker = Robolectric.buildActivity(UserShowPickerActivity::class.java, pick.intent).setup().get()
        rowOf(api.awaitText(picker, rifle.name)).performClick()
        // The same intent is passed back so its request code matches the pending start, and the
        // host handles the picker's result as if the picker had finished.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        val publish = api.awaitMain { idleFor(50); shadowOf(host).nextStartedActivityForResult }
        assertEquals(UserShowCSGOPublishActivity::class.java.name, publish.intent.component!!.className)
        // The goods handed to the publish screen must be the one tapped in the picker.
        assertEquals(rifle.id, UserProfileNavigator.goodsFrom(publish.intent)?.id)
    }
}
