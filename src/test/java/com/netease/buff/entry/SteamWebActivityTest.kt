package com.netease.buff.entry

import android.view.View
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.SteamSettingsRouter

/**
 * The Steam login page the Steam settings open: it loads Steam's login page under its title;
 * once the page has loaded, the key button runs the API-key script in it, and the key the page
 * gives back closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
class SteamWebActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun steamLoginPageFetchesTheApiKeyAndClosesWithIt() {
        api.signInApp()
        val intent = SteamSettingsRouter.steamLoginIntent(hostScreen(), enableBoostingPrompt = true, showAutoFetchApiKeyButton = true)
        val page = Robolectric.buildActivity(SteamWebActivity::class.java, intent).setup().get()
        val webView = page.binding.webView

        val url = api.awaitMain { idleFor(100); shadowOf(webView).lastLoadedUrl }
        assertEquals("https://steamcommunity.com/login/home/", url)
        api.awaitText(page, page.getString(R.string.go_to_steam_login))

        // Steam's page finishes loading.
        shadowOf(webView).webViewClient!!.onPageFinished(webView, url)
        val button = page.binding.autoFetchApiKeyButton
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        idleFor()
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("agreeToTerms"))
        assertFalse(page.isFinishing)

        // The page answers with the key it shows.
        shadowOf(webView).lastEvaluatedJavascriptCallback!!.onReceiveValue("\"0123456789ABCDEF0123456789ABCDEF\"")
        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
    }
}
