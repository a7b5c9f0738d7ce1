/*
 * Plays a video snippet two ways, both backed by CachedPlayerPool, which is keyed by the video
 * url. One test launches a play_video entry with the url and the snippet as source, then checks
 * that the full-screen player starts, shows the author, moves its position and gets one play
 * counted on the server. The other opens the video channel, taps the shown video row to play it
 * inline at volume 0, then taps again to start the full-screen player. Both tests build their
 * snippet with videoSnippet, so they look up the same player by url.
 */
package com.netease.buff.discovery.finder.ui.activity

import app.video.cache.CachedPlayerPool
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.discovery_ui.ui.DiscoveryVideoView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.openDiscoveryChannel
import com.netease.buff.testing.shownViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import launcher.EntryLauncher
import server.NewsState
import server.addArticle
import server.discovery
import ui.dialog.FormEncoder

/**
 * A snippet's video plays: full screen from a `play_video` link (with the snippet's author over it,
 * its play counted), and inline in its row of the discovery tab's video channel, muted, until a
 * second tap opens it full screen.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoveryFinderVideoPlayerTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * The same url goes into the snippet and into the play link, and it is the key for fetching
     * the player from the pool.
     */
    private val url = "https://static.example/video/ace.mp4"

    /**
     * Each call adds a new author user along with a video snippet. The video entry's cover image
     * and size values are not asserted by either test.
     */
    private fun videoSnippet(title: String) = api.state.addArticle(
        title, type = "video", author = api.state.addUser("Clip maker", "10000000031"),
        videos = listOf(NewsState.Video(url, "https://static.example/video/ace.png", 1280, 720, 12f))
    )

    @Test
    fun playVideoLinkPlaysTheSnippetsVideoFullScreen() {
        val snippet = videoSnippet("Ace on Mirage")
        val host = hostScreen()
        // The link params are a JSON map, and source_type with source_id tie the play to the
        // snippet so the server can count it.
        val params = FormEncoder.toJson(mapOf("url" to url, "source_type" to "flash_news", "source_id" to snippet.id))
        // launch returns true when the entry type is handled, and the started intent is then read
        // from the host.
        assertTrue(EntryLauncher.launch(host, Entry(type = Entry.Type.PLAY_VIDEO.value, params = params)))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(DiscoveryFinderVideoPlayerActivity::class.java.name, intent.component?.className)

        val player = Robolectric.buildActivity(DiscoveryFinderVideoPlayerActivity::class.java, intent).setup().get()

        api.awaitText(player, "Clip maker")
        // The player is fetched from the pool by url, so the test watches the same instance the
        // screen drives.
        val playing = CachedPlayerPool.getPlayer(url).player
        // Playback is confirmed by the internal position moving above 0, polled every 200 ms of
        // idle time.
        api.awaitMain { idleFor(200); playing.internalPlayer.currentPosition.takeIf { it > 0 } }
        assertTrue(player.isPlaying())
        // The play count arrives asynchronously, so it is polled until the server holds a value
        // for the snippet, and that value must be exactly 1.
        assertEquals(1, api.awaitMain { idleFor(50); api.state.discovery.videoPlays[snippet.id] })
    }

    @Test
    fun videoRowPlaysInlineMutedAndASecondTapOpensItFullScreen() {
        videoSnippet("Ace on Mirage")
        val main = api.openDiscoveryChannel(RuntimeEnvironment.getApplication().getString(R.string.discovery_channel_video))
        api.awaitText(main, "Ace on Mirage")
        // single with onShownPage picks the video view on the visible page. It fails if zero or
        // more than one such view is shown.
        val video = shownViews(main.window.decorView, DiscoveryVideoView::class.java).single { onShownPage(it) }

        video.performClick()
        val playing = CachedPlayerPool.getPlayer(url).player
        api.awaitMain { idleFor(200); playing.internalPlayer.currentPosition.takeIf { it > 0 } }
        assertTrue(playing.isPlaying)
        // Inline playback is muted, with the volume at exactly 0f.
        assertEquals(0f, playing.volume)

        // Advances the clock a second before the second tap, which is expected to open full screen
        // instead of acting on inline play again.
        idleFor(1000)
        video.performClick()
        val fullScreen = shadowOf(main).nextStartedActivity
        assertEquals(DiscoveryFinderVideoPlayerActivity::class.java.name, fullScreen.component?.className)
    }
}
