package com.netease.buff.entry

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.netease.buff.testing.ApiServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A link in the app's own scheme, opened from outside, starts the screen it names; the dispatch
 * rules of the pages it can name.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun appLinkOpensItsScreen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("buff://about"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()

        api.awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            generateSequence { shadowOf(splash).nextStartedActivity }
                .firstOrNull { it.component?.className == AboutActivity::class.java.name }
        }
    }

    @Test
    fun pagesOpenTheirScreensByTheDispatchRules() {
        // A page with arguments opens its screen (here a tab of the main screen) with them.
        val inventory = started("buff://inventory?param=" + Uri.encode("""{"state":"can_auction"}""")).single { it.action == "INVENTORY" }
        assertEquals(MainActivity::class.java.name, inventory.component?.className)
        assertEquals("""{"state":"can_auction"}""", inventory.getStringExtra("params"))

        // A web page whose URL is one of the app's pages opens that page instead.
        val backpack = started("buff://web?url=" + Uri.encode("${api.baseUrl}/market/backpack")).single { it.action == "BACKPACK" }
        assertEquals(MainActivity::class.java.name, backpack.component?.className)

        // A page the app does not know opens nothing: the splash goes on to the main screen alone.
        assertEquals(listOf<String?>(null), started("buff://no_such_page").map { it.action })
    }

    /** The screens the splash starts for [link]. */
    private fun started(link: String): List<Intent> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        return api.awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            generateSequence { shadowOf(splash).nextStartedActivity }.toList().takeIf { it.isNotEmpty() }
        }
    }
}
