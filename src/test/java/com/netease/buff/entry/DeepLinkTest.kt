package com.netease.buff.entry

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.netease.buff.testing.ApiServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A link in the app's own scheme, opened from outside, starts the screen it names. */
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
}
