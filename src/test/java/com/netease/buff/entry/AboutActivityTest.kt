/*
 * Drives the about page the way a user reaches it: the settings screen is built from its own
 * intent, its about row is tapped, and the intent that tap starts becomes the about activity. The
 * checks then read the page's bound views directly and follow the intents started by taps on the
 * server line and on a footer link, reading each one off the about activity's shadow in turn.
 */
package com.netease.buff.entry

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.util.Calendar

/**
 * The about page, opened from the settings hub, shows the app version, the server it talks to and
 * the copyright year, and opens the server's site and the agreements as web pages.
 */
@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aboutShowsTheServerAndOpensItsSiteAndTheAgreements() {
        // Robolectric takes settings through create, start and resume; the idle then lets its
        // posted work run before the tap.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        idleFor(1000)
        settings.findViewById<View>(R.id.about).performClick()
        // nextStartedActivity hands out the oldest intent not yet read, so each later read sees
        // only what the following tap started.
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()

        assertEquals("1.0", about.binding.hintText.text.toString())
        assertEquals(URI(api.baseUrl).host, about.binding.subtitleText.text.toString())
        // The year comes from the test's own clock and is formatted through the same string
        // resource the page uses.
        assertEquals(about.getString(R.string.copyright_info_template, Calendar.getInstance().get(Calendar.YEAR)), about.binding.titleText.text.toString())

        idleFor(1000)
        about.binding.subtitleText.performClick()
        idleFor(200)
        val site = shadowOf(about).nextStartedActivity
        assertEquals(WebActivity::class.java.name, site.component!!.className)
        assertEquals(api.baseUrl.trimEnd('/'), site.getStringExtra("url"))

        val footer = about.binding.footerText.text as Spanned
        val agreement = about.getString(R.string.about_user_agreement)
        val start = footer.toString().indexOf(agreement)
        // single() requires exactly one clickable span over the agreement's characters; calling
        // its onClick acts as a tap on that text.
        footer.getSpans(start, start + agreement.length, ClickableSpan::class.java).single().onClick(about.binding.footerText)
        val page = shadowOf(about).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // The agreement page takes the agreement's own label as its title.
        assertEquals(agreement, page.getStringExtra("title"))
    }
}
