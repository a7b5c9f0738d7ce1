/*
 * Seeds the fake server's Steam data so the signed-in user's bound account has two friends. It
 * opens the friends page through EntryLauncher from a host screen and reads what the page shows
 * once the server answers. The helper returns the record added last, the user's own Steam account,
 * so the private-list test can turn that list private before the page loads.
 */
package com.netease.buff.userCenter.steam

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.entry.SteamWebActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.steam

/**
 * The Steam friends page lists the friends of the user's bound Steam account, online ones first;
 * a private friend list shows Steam's message and a way to open the privacy settings.
 */
@RunWith(RobolectricTestRunner::class)
class SteamFriendsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun friendsOfTheBoundSteamAccountAreListedOnlineFirst() {
        bindSteamWithFriends()
        val page = openPage()
        val list = page.findViewById<RecyclerView>(R.id.list)

        // Names are read only from rows attached to the list, and the block returns null until
        // exactly two are shown. The expected order, Zed then Amy, puts the online friend first
        // even though Amy was added first.
        val names = api.awaitMain {
            idleFor(100)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.nickname)?.text?.toString() }
                .takeIf { it.size == 2 }
        }
        assertEquals(listOf("Zed", "Amy"), names)
    }

    @Test
    fun aPrivateFriendListShowsSteamsMessageAndTheWayToOpenIt() {
        bindSteamWithFriends().friendListPublic = false
        val page = openPage()

        api.awaitText(page, "Your Steam friend list is private")
        val button = findText(page, page.getString(R.string.open_steam_friend_list))
        assertNotNull(button)
        // One second of clock passes before the tap, as before other first taps in these tests.
        idleFor(1000)

        button!!.performClick()

        // The settings page is started for a result, so it is read from
        // nextStartedActivityForResult. Its URL travels inside the serializable Args under the
        // "_arg" extra.
        val opened = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(SteamWebActivity::class.java.name, opened.component!!.className)
        assertEquals("https://steamcommunity.com/my/edit/settings", (opened.getSerializableExtra("_arg") as SteamWebActivity.Companion.Args).url)
    }

    /** A signed-in user whose bound Steam account has an offline friend Amy and an online friend Zed. */
    private fun bindSteamWithFriends() = api.state.steam.run {
        // The signed-in user's steamId must equal the id of the account added last, which lists
        // the other two as its friends.
        api.signInApp().steamId = "76561198000000001"
        add("76561198000000002", "Amy")
        add("76561198000000003", "Zed", online = true)
        add("76561198000000001", "Me", "76561198000000002", "76561198000000003")
    }

    private fun openPage(): SteamFriendsActivity {
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.STEAM_FRIENDS.value))
        return Robolectric.buildActivity(SteamFriendsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }
}
